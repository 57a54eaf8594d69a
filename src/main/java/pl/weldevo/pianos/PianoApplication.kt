/*
 * Sets up process-wide objects when the application starts and exposes them through companion
 * fields. onCreate records the instance, plants a debug log tree, loads the native sound library,
 * initialises Realm, then builds the REST client, the repository and sound component, the ad
 * manager and the start-up handler in that order. Reading any lateinit field before onCreate has
 * run throws UninitializedPropertyAccessException.
 */
package pl.weldevo.pianos

import android.app.Application

import core.base.startup.StartupHandler

import io.realm.Realm

import pl.weldevo.pianolessonsbach.R
import pl.weldevo.pianos.net.RestApi
import pl.weldevo.pianos.net.RestClient
import pl.weldevo.pianos.player.SoundsManager
import pl.weldevo.pianos.repository.RepositoryModule

import timber.log.Timber

/**
 * The app-wide objects: the repository, the sound engine, the ads and the start-up handler.
 */
class PianoApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Planting only when no tree exists avoids duplicate log lines if a tree was planted
        // before this runs.
        if (Timber.treeCount() == 0) {
            Timber.plant(Timber.DebugTree())
        }
        // SoundsManager's native methods live in this library.
        System.loadLibrary("pianosounds")
        // Realm is initialised before RepositoryModule is built, so anything that module opens in
        // Realm finds the library ready.
        Realm.init(this)
        // restApi must exist before appComponent because RepositoryModule takes it; the server
        // base URL comes from a string resource.
        restApi = RestClient.create(getString(R.string.songs_server_url))
        appComponent = AppComponent(RepositoryModule(this, restApi), SoundsManager())
        adManager = AdManager()
        startupHandler = StartupHandler()
    }

    class AppComponent(val repositoryModule: RepositoryModule, val soundsManager: SoundsManager)

    companion object {
        lateinit var appComponent: AppComponent
        lateinit var startupHandler: StartupHandler
        lateinit var restApi: RestApi
        private lateinit var instance: PianoApplication
        private lateinit var adManager: AdManager

        @JvmStatic
        fun getInstance(): PianoApplication = instance

        @JvmStatic
        fun getAdManager(): AdManager = adManager
    }
}
