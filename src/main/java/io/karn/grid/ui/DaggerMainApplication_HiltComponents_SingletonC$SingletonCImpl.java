package io.karn.grid.ui;

import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager$ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.internal.GeneratedComponent;

public final class DaggerMainApplication_HiltComponents_SingletonC$SingletonCImpl
    implements ActivityRetainedComponentManager$ActivityRetainedComponentBuilderEntryPoint, GeneratedComponent,
    MainApplication_GeneratedInjector {
  /**
   * Always refers to this same instance. This component is constructed with no parent.
   */
  public final DaggerMainApplication_HiltComponents_SingletonC$SingletonCImpl singletonCImpl = this;
}
