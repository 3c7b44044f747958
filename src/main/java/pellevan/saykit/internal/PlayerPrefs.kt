package pellevan.saykit.internal

import android.content.Context
import android.content.SharedPreferences

/**
 * Unity's PlayerPrefs: the game's own preferences file, so what SayKit keeps here is the game's to
 * read too, and goes with the game's data.
 */
object PlayerPrefs {
    private val preferences: SharedPreferences by lazy {
        AppServices.context.run { getSharedPreferences("$packageName.v2.playerprefs", Context.MODE_PRIVATE) }
    }

    fun getInt(key: String): Int = preferences.getInt(key, 0)

    fun setInt(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }

    fun getString(key: String, defaultValue: String): String = preferences.getString(key, defaultValue) ?: defaultValue

    fun setString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }
}
