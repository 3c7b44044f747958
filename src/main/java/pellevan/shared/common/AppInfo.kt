package pellevan.shared.common

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build

/**
 * The app's version, as the package manager knows it.
 */
class AppInfo(private val dependencies: Dependencies) {
    interface Dependencies {
        val context: Context
    }

    class Version(val name: String, val code: Int)

    val version: Version by lazy {
        val context = dependencies.context
        val info: PackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        @Suppress("DEPRECATION")
        val code = if (Build.VERSION.SDK_INT >= 28) info.longVersionCode.toInt() else info.versionCode
        Version(info.versionName ?: "", code)
    }
}
