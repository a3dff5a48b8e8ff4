package io.karn.grid.ui;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

/**
 * A generated base class to be extended by the @dagger.hilt.android.HiltAndroidApp annotated class.
 */
public abstract class Hilt_MainApplication extends Application implements GeneratedComponentManager<Object> {
  /**
   * Makes the block below run at most once per instance.
   */
  public boolean injected = false;

  public final ApplicationComponentManager componentManager = new ApplicationComponentManager(() -> new DaggerMainApplication_HiltComponents_SingletonC.SingletonCImpl());

  @Override
  public final Object generatedComponent() {
    return componentManager.generatedComponent();
  }

  @Override
  public void onCreate() {
    // This step runs before super.onCreate, so the component is obtained before Application setup
    // continues.
    if (!injected) {
      injected = true;
      // The injector has no members to inject; only the casts remain.
      MainApplication_GeneratedInjector injector = (MainApplication_GeneratedInjector) componentManager.generatedComponent();
      MainApplication application = (MainApplication) this;
    }
    super.onCreate();
  }
}
