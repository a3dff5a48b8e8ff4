package io.karn.grid.testing

import androidx.lifecycle.ViewModelProvider
import org.junit.rules.ExternalResource

/**
 * AndroidViewModelFactory.getInstance keeps the first Application it is given for the whole JVM,
 * while Robolectric makes a new one for every test: the cached factory is dropped first, so
 * MainApplication's view model is built on this test's application.
 */
class FreshViewModelFactoryRule : ExternalResource() {
    override fun before() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }
            .set(null, null)
    }
}
