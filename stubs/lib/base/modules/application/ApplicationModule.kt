// Stand-in for the maker's framework: the application-scoped module (holds nothing here).
package lib.base.modules.application

import android.app.Application

import lib.base.core.config.AdConfig

class ApplicationModule(application: Application, adConfig: AdConfig)
