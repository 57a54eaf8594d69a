/*
 * Builds the framework's application module, activity module and ads provider from the application
 * or activity and the ad configuration. Each call makes a new instance and keeps none of them.
 */
package pl.weldevo.pianos

import android.app.Application

import lib.base.core.config.AdConfig
import lib.base.core.main.CoreMainActivity
import lib.base.modules.activity.ActivityModule
import lib.base.modules.ads.AdsProvider
import lib.base.modules.application.ApplicationModule

/**
 * Builds the framework modules that AdsModule hands over.
 */
object ModuleFactory {

    fun createApplicationModule(application: Application, adConfig: AdConfig): ApplicationModule =
        ApplicationModule(application, adConfig)

    fun createActivityModule(activity: CoreMainActivity): ActivityModule = ActivityModule(activity)

    fun createAdsProvider(activity: CoreMainActivity, adConfig: AdConfig): AdsProvider =
        AdsProvider(activity, adConfig)
}
