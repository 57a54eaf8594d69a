package pl.weldevo.pianos

import core.base.monetization.config.AppConfig

import lib.base.core.main.CoreMainActivity
import lib.base.core.main.CoreModuleProvider

/**
 * The app's configuration for the framework: its modules come from AdsModule.
 */
class PianoAppConfig(private val activity: CoreMainActivity) : AppConfig {

    override fun coreModuleProvider(): CoreModuleProvider = AdsModule(activity)
}
