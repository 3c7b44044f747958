package pellevan.shared.platform

import android.content.Context
import android.provider.Settings

/**
 * The device's secure settings (Settings.Secure), such as its ANDROID_ID.
 */
class SettingsProperty(private val dependencies: Dependencies) {
    interface Dependencies {
        val context: Context
    }

    fun get(name: String): String? = Settings.Secure.getString(dependencies.context.contentResolver, name)
}
