/*
 * Acts as a process-wide holder: it lazily builds one Room database, a JSON configuration, the
 * repositories and an application-scoped ViewModel store, each created on first access and then
 * shared. Repositories that persist data get their DAOs from the same database instance. onCreate
 * builds the grid item repository early, then sets up logging, the Coil image loader and Lottie
 * settings.
 */
package io.karn.grid.ui

import android.app.Application

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.room.Room

import coil.Coil
import coil.ImageLoader

import com.airbnb.lottie.L

import dagger.hilt.android.HiltAndroidApp

import io.karn.grid.data.AppDatabase
import io.karn.grid.data.MIGRATION_1_2
import io.karn.grid.data.MIGRATION_2_3
import io.karn.grid.data.repositories.GridItemRepository
import io.karn.grid.repository.BillingRepository
import io.karn.grid.repository.GridItemRepositoryImpl
import io.karn.grid.repository.InstalledAppRepositoryImpl
import io.karn.grid.repository.contracts.ContactsRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.Json

import timber.log.Timber

@HiltAndroidApp
class MainApplication : Hilt_MainApplication(), ViewModelStoreOwner, HasDefaultViewModelProviderFactory {
    /**
     * Because the application owns this store, ViewModels kept in it live as long as the process,
     * and viewModelStore returns it.
     */
    val applicationViewModelStore: ViewModelStore by lazy {
        ViewModelStore()
    }

    val mainViewModel: MainViewModel by lazy {
        // Each access returns the same MainViewModel, built through the application-wide
        // AndroidViewModelFactory.
        ViewModelProvider(applicationViewModelStore, defaultViewModelProviderFactory)[MainViewModel::class]
    }

    val jsonSerializer: Json by lazy {
        Json {
            // Lets decoding accept JSON fields that the model classes do not declare.
            ignoreUnknownKeys = true
            prettyPrint = true
        }
    }


    private val db: AppDatabase by lazy {
        Room.databaseBuilder(
            applicationContext,
            AppDatabase::class.java, "AppDatabase"
        )
            .addMigrations(MIGRATION_1_2)
            .addMigrations(MIGRATION_2_3)
            .build()
    }

    val appRepository: InstalledAppRepositoryImpl by lazy {
        InstalledAppRepositoryImpl(this, db.applicationDao(), db.gridItemDao())
    }

    val gridItemRepository: GridItemRepository by lazy {
        // Limiting parallelism to one runs this repository's IO work one task at a time.
        GridItemRepositoryImpl(db.gridItemDao(), Dispatchers.IO.limitedParallelism(1))
    }

    val billingRepository: BillingRepository by lazy {
        BillingRepository(this)
    }

    val contactsRepository: ContactsRepository by lazy {
        ContactsRepository(this)
    }

    override val viewModelStore: ViewModelStore
        get() = applicationViewModelStore

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = AndroidViewModelFactory.getInstance(this)

    override fun onCreate() {
        super.onCreate()
        // Reading the lazy property builds the repository, and the database object, at startup
        // rather than on first use.
        gridItemRepository
        Timber.plant(Timber.DebugTree())
        Coil.setImageLoader(ImageLoader(this))
        // Clear the network fetcher and cache provider and turn off tracing
        L.setFetcher(null)
        L.setCacheProvider(null)
        if (L.isTraceEnabled()) {
            L.setTraceEnabled(false)
        }
        Timber.d("Starting application")
    }
}
