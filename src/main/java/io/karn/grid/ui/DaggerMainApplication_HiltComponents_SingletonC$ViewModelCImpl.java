package io.karn.grid.ui;

import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory$ViewModelFactoriesEntryPoint;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Declares only entry-point interfaces and has no fields or methods of its own.
 */
public final class DaggerMainApplication_HiltComponents_SingletonC$ViewModelCImpl
    implements HiltViewModelFactory$ViewModelFactoriesEntryPoint, GeneratedComponent {
}
