package pellevan.shared.manager

import android.provider.Settings
import pellevan.shared.common.Md5Generator
import pellevan.shared.platform.SettingsProperty

/**
 * The id of this app on this device: the MD5 of its ANDROID_ID, which is the same for the apps of
 * one signing key.
 */
class DeviceIdManager(private val dependencies: Dependencies) {
    interface Dependencies {
        val settingsProperty: SettingsProperty
        val md5Generator: Md5Generator
    }

    val value: String by lazy {
        dependencies.md5Generator.generate(dependencies.settingsProperty.get(Settings.Secure.ANDROID_ID).orEmpty())
    }
}
