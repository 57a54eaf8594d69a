// Stand-in for the maker's framework: the app's configuration, which hands over its modules.
package core.base.monetization.config

import lib.base.core.main.CoreModuleProvider

interface AppConfig {

    fun coreModuleProvider(): CoreModuleProvider
}
