package pellevan.saykit.internal

import android.app.Application
import android.content.Context
import androidx.startup.Initializer

/**
 * Gives AppServices the application when the process starts (androidx.startup's provider in the
 * manifest), so that a notification alarm or the messaging service finds it in a process that
 * the game's activity hasn't started.
 */
class AppServicesInitializer : Initializer<AppServices> {
    override fun create(context: Context): AppServices {
        AppServices.init(context.applicationContext as Application)
        return AppServices
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
