package io.karn.grid.testing

import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import io.karn.grid.ui.MainApplication
import org.junit.rules.ExternalResource

/**
 * AndroidViewModelFactory.getInstance keeps the first Application it is given for the whole JVM,
 * while Robolectric makes a new one for every test: the cached factory is dropped first, so
 * MainApplication's view model is built on this test's application. After the test, that view
 * model is cleared, so its background work ends with the test rather than in the next one.
 */
class FreshViewModelFactoryRule : ExternalResource() {
    override fun before() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }
            .set(null, null)
    }

    override fun after() {
        ApplicationProvider.getApplicationContext<MainApplication>().applicationViewModelStore.clear()
    }
}
