// Stand-in for the maker's framework: start-up hooks run when the splash ends.
package core.base.startup

class StartupHandler {

    fun onSplashFinished(settings: StartupSettings) {
        settings.launchCount++
    }
}
