package pellevan.saykit.billing

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.PowerManager

/**
 * Listens to PowerManager: a power-save listener gets each change of the mode; a thermal listener
 * (API 29 and up) gets the current status at once and then each change, on the main thread.
 */
class ThermalMonitor(private val context: Context) : ThermalSource {
    private val powerManager get() = context.getSystemService(Context.POWER_SERVICE) as PowerManager

    var saveModeListener: ((Boolean) -> Unit)? = null
        set(listener) {
            field = listener
            if (listener == null) return
            context.registerReceiver(object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    saveModeListener?.invoke(powerManager.isPowerSaveMode)
                }
            }, IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED))
        }

    var thermalStateListener: ((ThermalState) -> Unit)? = null
        set(listener) {
            field = listener
            if (listener == null || Build.VERSION.SDK_INT < 29) return
            powerManager.addThermalStatusListener { status ->
                thermalStateListener?.invoke(ThermalState.of(status))
            }
        }
}
