package pellevan.saykit.internal

import android.content.Context
import android.content.SharedPreferences

/**
 * The game's PlayerPrefs, which Unity keeps in the SharedPreferences file
 * "<package>.v2.playerprefs": SayKit keeps there what the game reads too.
 */
object PlayerPrefs {
    private val preferences: SharedPreferences
        get() = AppServices.context.run { getSharedPreferences("$packageName.v2.playerprefs", Context.MODE_PRIVATE) }

    fun getInt(key: String): Int = preferences.getInt(key, 0)

    fun setInt(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }
}
