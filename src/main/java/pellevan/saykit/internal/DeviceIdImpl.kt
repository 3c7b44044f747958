package pellevan.saykit.internal

import android.content.SharedPreferences
import java.util.UUID

/**
 * An id made on the first start of the app and kept in its preferences.
 */
class DeviceIdImpl(private val preferences: SharedPreferences) {
    val value: String by lazy {
        synchronized(this) {
            preferences.getString(KEY, null) ?: UUID.randomUUID().toString().also {
                preferences.edit().putString(KEY, it).apply()
            }
        }
    }

    private companion object {
        const val KEY = "device_id"
    }
}
