package io.karn.grid.ui;

import androidx.lifecycle.SavedStateHandle;

import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.internal.GeneratedComponent;

import io.karn.grid.feature.main.MainActivity_GeneratedInjector;

/**
 * Activity-level component. It keeps its singleton and activity-retained parents, which are set
 * once in the constructor and never reassigned.
 */
public final class DaggerMainApplication_HiltComponents_SingletonC$ActivityCImpl
    implements DefaultViewModelFactories.ActivityEntryPoint, GeneratedComponent, MainActivity_GeneratedInjector, ActivityComponent {
  public final DaggerMainApplication_HiltComponents_SingletonC$SingletonCImpl singletonCImpl;

  public final DaggerMainApplication_HiltComponents_SingletonC$ActivityRetainedCImpl activityRetainedCImpl;

  public DaggerMainApplication_HiltComponents_SingletonC$ActivityCImpl(
      DaggerMainApplication_HiltComponents_SingletonC$SingletonCImpl singletonCImpl,
      DaggerMainApplication_HiltComponents_SingletonC$ActivityRetainedCImpl activityRetainedCImpl) {
    this.singletonCImpl = singletonCImpl;
    this.activityRetainedCImpl = activityRetainedCImpl;
  }

  /**
   * No view model is injected, so the factory knows no keys and hands every view model to the
   * activity's default factory.
   */
  @Override
  public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
    return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(
        java.util.Collections.emptyMap(),
        new ViewModelComponentBuilder() {
          @Override
          public ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
            return this;
          }

          @Override
          public ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
            return this;
          }

          @Override
          public ViewModelComponent build() {
            return new DaggerMainApplication_HiltComponents_SingletonC$ViewModelCImpl();
          }
        });
  }
}
