// Stand-in for the maker's framework: start-up state (how many times the splash has finished).
package core.base.startup

class StartupSettings {

    var launchCount: Int = 0
}
