package io.karn.grid.ui;

import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponent;

public final class DaggerMainApplication_HiltComponents_SingletonC$SingletonCImpl
    implements HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, GeneratedComponent,
    MainApplication_GeneratedInjector {
  /**
   * Always refers to this same instance. This component is constructed with no parent.
   */
  public final DaggerMainApplication_HiltComponents_SingletonC$SingletonCImpl singletonCImpl = this;

  @Override
  public ActivityRetainedComponentBuilder retainedComponentBuilder() {
    return new ActivityRetainedComponentBuilder() {
      @Override
      public ActivityRetainedComponentBuilder savedStateHandleHolder(SavedStateHandleHolder holder) {
        return this;
      }

      @Override
      public ActivityRetainedComponent build() {
        return new DaggerMainApplication_HiltComponents_SingletonC$ActivityRetainedCImpl(singletonCImpl);
      }
    };
  }
}
