package io.karn.grid.ui;

import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl;
import dagger.internal.Provider;

public final class DaggerMainApplication_HiltComponents_SingletonC$ActivityRetainedCImpl$SwitchingProvider<T>
    implements Provider<T> {
  @SuppressWarnings("unchecked")
  @Override
  public final T get() {
      // Each call returns a new RetainedLifecycleImpl. Sharing a single instance depends on the
      // DoubleCheck wrapper around this provider.
      return (T) new RetainedLifecycleImpl();
  }
}
