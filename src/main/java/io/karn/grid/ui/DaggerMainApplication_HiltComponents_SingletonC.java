/*
 * Wires a chain of dependency-injection components: the singleton component builds
 * activity-retained components, and each of those builds activity components that keep references
 * to both parents. The activity component supplies the view-model factory factory, whose builder
 * creates view-model components. Every builder keeps none of the values handed to it and returns
 * itself, so its calls can be chained in any order before build(). The only object the chain
 * creates and holds is one retained lifecycle per activity-retained component.
 */
package io.karn.grid.ui;

import android.app.Activity;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponent;
import dagger.internal.DoubleCheck;
import dagger.internal.Provider;
import io.karn.grid.feature.main.MainActivity_GeneratedInjector;
import java.util.Collections;
import java.util.Map;

/**
 * The application's Hilt components, each a nested class as Dagger generates them.
 */
public final class DaggerMainApplication_HiltComponents_SingletonC {
  /**
   * The outer class is never instantiated; it only groups the nested components.
   */
  private DaggerMainApplication_HiltComponents_SingletonC() {
  }

  public static final class SingletonCImpl
      implements HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, GeneratedComponent,
      MainApplication_GeneratedInjector {
    /**
     * Self reference so the anonymous builder below can hand this root to each child it builds.
     */
    public final SingletonCImpl singletonCImpl = this;

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // Each call returns a fresh builder, and each build() makes a new retained component with
      // its own lifecycle, so nothing is shared between two builds.
      return new ActivityRetainedComponentBuilder() {
        @Override
        public ActivityRetainedComponentBuilder savedStateHandleHolder(SavedStateHandleHolder holder) {
          // The holder is not stored; returning this keeps the builder chainable.
          return this;
        }

        @Override
        public ActivityRetainedComponent build() {
          return new ActivityRetainedCImpl(singletonCImpl);
        }
      };
    }
  }

  public static final class ActivityRetainedCImpl
      implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
    /**
     * Self reference passed into every activity component built below, so those children share
     * this retained component.
     */
    public final ActivityRetainedCImpl activityRetainedCImpl = this;

    public final SingletonCImpl singletonCImpl;

    public final Provider<RetainedLifecycleImpl> provideActivityRetainedLifecycleProvider;

    public ActivityRetainedCImpl(
        SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
      // DoubleCheck memoizes the provider: the first get() creates the lifecycle, and every later
      // get() returns that same instance, so callers of getActivityRetainedLifecycle always see
      // one lifecycle for this component.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(
          new SwitchingProvider<RetainedLifecycleImpl>());
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityComponentBuilder() {
        @Override
        public ActivityComponentBuilder activity(Activity activity) {
          // The activity is not kept; each build() below is driven only by the two parent
          // components.
          return this;
        }

        @Override
        public ActivityComponent build() {
          // A new activity component per build(), sharing the singleton and this retained
          // component.
          return new ActivityCImpl(singletonCImpl, activityRetainedCImpl);
        }
      };
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }

    public static final class SwitchingProvider<T>
        implements Provider<T> {
      @SuppressWarnings("unchecked")
      @Override
      public final T get() {
          // Creates a new instance on every call; one per component comes only from the
          // DoubleCheck wrapper.
          return (T) new RetainedLifecycleImpl();
      }
    }
  }

  public static final class ActivityCImpl
      implements DefaultViewModelFactories.ActivityEntryPoint, GeneratedComponent, MainActivity_GeneratedInjector, ActivityComponent {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public ActivityCImpl(
        SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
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
              // Neither the handle nor the lifecycle is stored, so the view-model component gets
              // neither.
              return this;
            }

            @Override
            public ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
              return this;
            }

            @Override
            public ViewModelComponent build() {
              // Each build() returns a new component with empty view-model maps.
              return new ViewModelCImpl();
            }
          });
    }
  }

  /**
   * Declares only entry-point interfaces and has no fields of its own: no view model is injected, so
   * both maps are empty.
   */
  public static final class ViewModelCImpl
      implements HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent, ViewModelComponent {
    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      return Collections.emptyMap();
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      return Collections.emptyMap();
    }
  }
}
