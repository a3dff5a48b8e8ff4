package io.karn.grid.ui;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories$ActivityEntryPoint;
import dagger.hilt.internal.GeneratedComponent;

import io.karn.grid.feature.main.MainActivity_GeneratedInjector;

/**
 * Activity-level component. It keeps its singleton and activity-retained parents, which are set
 * once in the constructor and never reassigned.
 */
public final class DaggerMainApplication_HiltComponents_SingletonC$ActivityCImpl
    implements DefaultViewModelFactories$ActivityEntryPoint, GeneratedComponent, MainActivity_GeneratedInjector {
  public final DaggerMainApplication_HiltComponents_SingletonC$SingletonCImpl singletonCImpl;

  public final DaggerMainApplication_HiltComponents_SingletonC$ActivityRetainedCImpl activityRetainedCImpl;

  public DaggerMainApplication_HiltComponents_SingletonC$ActivityCImpl(
      DaggerMainApplication_HiltComponents_SingletonC$SingletonCImpl singletonCImpl,
      DaggerMainApplication_HiltComponents_SingletonC$ActivityRetainedCImpl activityRetainedCImpl) {
    this.singletonCImpl = singletonCImpl;
    this.activityRetainedCImpl = activityRetainedCImpl;
  }
}
