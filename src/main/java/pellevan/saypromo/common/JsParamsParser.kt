package pellevan.saypromo.common

import org.json.JSONObject

/**
 * Reads the params a page hands over as JSON text ({"name": value}) into texts by name; null for
 * none or text that is no JSON object.
 */
internal class JsParamsParser {
    fun toMap(params: String?): Map<String, String>? {
        val json = params?.let { runCatching { JSONObject(it) }.getOrNull() } ?: return null
        return json.keys().asSequence().associateWith { json.optString(it) }
    }
}
