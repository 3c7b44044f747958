package pellevan.shared.common

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

/**
 * The app's version and install time, as the package manager knows them.
 */
class AppInfo(private val dependencies: Dependencies) {
    interface Dependencies {
        val context: Context
    }

    class Version(val name: String, val code: Int)

    private val info: PackageInfo by lazy {
        val context = dependencies.context
        context.packageManager.getPackageInfo(context.packageName, 0)
    }

    val version: Version by lazy {
        @Suppress("DEPRECATION")
        val code = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode.toInt() else info.versionCode
        Version(info.versionName ?: "", code)
    }

    /**
     * When the app was first installed on this device, since the epoch.
     */
    val firstInstallTime: Duration by lazy { info.firstInstallTime.milliseconds }
}
