package io.karn.grid.ui;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Declares only entry-point interfaces and has no fields of its own: no view model is injected, so
 * both maps are empty.
 */
public final class DaggerMainApplication_HiltComponents_SingletonC$ViewModelCImpl
    implements HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent, ViewModelComponent {
  @Override
  public Map<Class<?>, Provider<ViewModel>> getHiltViewModelMap() {
    return Collections.emptyMap();
  }

  @Override
  public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
    return Collections.emptyMap();
  }
}
