/*
 * Collects device facts: the Android API level, a fixed "android" OS label, the build ID, a
 * manufacturer and model name, screen metrics and the locale. Build-derived values are read once,
 * when the object is created. Screen and locale are getters, so they reflect the current display
 * metrics and default Locale on each access.
 */
package pellevan.saypromo.common

import android.content.Context
import android.os.Build

import java.util.Locale

import pellevan.shared.util.trimOrNullIfBlank

internal interface DeviceInfo {
    interface Dependencies {
        val context: Context
    }

    interface Screen {
        val width: Int
        val height: Int
        val density: Float
    }

    val androidVersion: Int
    val os: String
    val buildId: String?
    val name: String?
    val locale: String?
    val screen: Screen
}

internal fun DeviceInfo(
    dependencies: DeviceInfo.Dependencies
): DeviceInfo {
    return object : DeviceInfo, DeviceInfo.Dependencies by dependencies {
        override val androidVersion: Int = Build.VERSION.SDK_INT
        override val os: String = "android"
        override val buildId: String? = Build.ID.trimOrNullIfBlank()
        /**
         * Manufacturer and model are joined with a space before trimOrNullIfBlank is applied.
         */
        override val name: String? = "${Build.MANUFACTURER} ${Build.MODEL}".trimOrNullIfBlank()
        /**
         * A new Screen object is built on each read, so a Screen kept by a caller does not follow
         * later display changes.
         */
        override val screen: DeviceInfo.Screen
            get() = context.resources.displayMetrics.let { displayMetrics ->
                object : DeviceInfo.Screen {
                    // Width and height come from displayMetrics in pixels, and density is its
                    // scale factor.
                    override val width: Int = displayMetrics.widthPixels
                    override val height: Int = displayMetrics.heightPixels
                    override val density: Float = displayMetrics.density
                }
            }

        /**
         * Gives language_country, such as en_US. When trimOrNullIfBlank returns null for the
         * country, it gives only the language, such as en.
         */
        override val locale: String
            get() = Locale.getDefault().let { locale ->
                locale.country.trimOrNullIfBlank()
                    ?.let { country -> "${locale.language}_$country" }
                    ?: locale.language
            }
    }
}
