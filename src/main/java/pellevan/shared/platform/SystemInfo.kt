package pellevan.shared.platform

import android.app.ActivityManager
import android.content.Context

/**
 * Memory of the device, in bytes.
 */
class SystemInfo(private val dependencies: Dependencies) {
    interface Dependencies {
        val context: Context
    }

    class Ram(val total: Long, val available: Long)

    fun calculateRam(): Ram {
        val activityManager = dependencies.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val info = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(info)
        return Ram(total = info.totalMem, available = info.availMem)
    }
}
