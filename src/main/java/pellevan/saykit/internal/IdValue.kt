package pellevan.saykit.internal

import android.content.SharedPreferences

/**
 * An id the game sets: the player id, the Firebase UID or the experiment device id. It is kept in
 * SayKit's preferences under key, so it holds across restarts, and each new value is handed to
 * onSet.
 */
class IdValue(private val preferences: SharedPreferences, private val key: String, private val onSet: (String?) -> Unit = {}) {
    val value: String?
        get() = preferences.getString(key, null)

    suspend fun set(value: String?) {
        preferences.edit().apply { if (value == null) remove(key) else putString(key, value) }.apply()
        onSet(value)
    }
}
