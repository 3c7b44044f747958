/*
 * Maps a PowerManager thermal status int to a ThermalState through the companion's of. The raw
 * value is kept as level, and a fixed name and description are added.
 */
package pellevan.saykit.billing

import android.os.PowerManager

/**
 * A thermal status of PowerManager: its name, its level (the platform's THERMAL_STATUS value) and
 * what it means.
 */
class ThermalState(@JvmField val name: String, @JvmField val level: Int, @JvmField val description: String) {
    companion object {
        /**
         * Each platform constant gets its own label. Any other int, for example -1, becomes name
         * unknown with level -1.
         */
        fun of(status: Int): ThermalState = when (status) {
            // ThermalMonitor calls this with each status its thermal listener receives, on API 29
            // and up.
            PowerManager.THERMAL_STATUS_NONE -> ThermalState("none", status, "not under throttling")
            PowerManager.THERMAL_STATUS_LIGHT -> ThermalState("light", status, "light throttling, UX not impacted")
            PowerManager.THERMAL_STATUS_MODERATE -> ThermalState("moderate", status, "moderate throttling, UX not largely impacted")
            PowerManager.THERMAL_STATUS_SEVERE -> ThermalState("severe", status, "severe throttling, UX largely impacted")
            PowerManager.THERMAL_STATUS_CRITICAL -> ThermalState("critical", status, "platform has done everything to reduce power")
            PowerManager.THERMAL_STATUS_EMERGENCY -> ThermalState("emergency", status, "key components shutting down")
            PowerManager.THERMAL_STATUS_SHUTDOWN -> ThermalState("shutdown", status, "need shutdown immediately")
            else -> ThermalState("unknown", status, "unknown thermal status")
        }
    }
}
