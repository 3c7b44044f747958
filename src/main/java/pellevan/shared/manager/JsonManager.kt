package pellevan.shared.manager

import com.google.gson.Gson

/**
 * Reads and writes JSON (Gson).
 */
class JsonManager(@Suppress("UNUSED_PARAMETER") dependencies: Dependencies) {
    interface Dependencies

    private val gson = Gson()

    fun <T> fromJson(json: String, type: Class<T>): T = gson.fromJson(json, type)

    fun toJson(value: Any): String = gson.toJson(value)
}
