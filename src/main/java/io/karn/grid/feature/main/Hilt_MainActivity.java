package io.karn.grid.feature.main;

import androidx.activity.ComponentActivity;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

/**
 * A generated base class to be extended by the @dagger.hilt.android.AndroidEntryPoint annotated
 * class.
 */
public abstract class Hilt_MainActivity extends ComponentActivity implements GeneratedComponentManagerHolder {
  /**
   * Makes the injection below run at most once per instance.
   */
  public boolean injected = false;

  private ActivityComponentManager componentManager;

  public Hilt_MainActivity() {
    super();
    // The component is built once the activity has a context, before onCreate runs.
    addOnContextAvailableListener(context -> inject());
  }

  @Override
  public final ActivityComponentManager componentManager() {
    if (componentManager == null) {
      componentManager = new ActivityComponentManager(this);
    }
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      // The injector has no members to inject; only the cast remains.
      MainActivity_GeneratedInjector injector = (MainActivity_GeneratedInjector) generatedComponent();
    }
  }
}
