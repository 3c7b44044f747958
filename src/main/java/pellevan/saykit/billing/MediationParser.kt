package pellevan.saykit.billing

import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import pellevan.saykit.internal.AppServices

/**
 * One mediation SDK to initialize: its network and the app key it needs (LevelPlay's app key,
 * MAX's SDK key).
 */
data class ItemDto(val type: AdNetwork, val key: String?)

object MediationParser {
    /**
     * ads_settings.mediation as groups of items ([[{"type":1,"key":"..."}],[...]]): the groups are
     * initialized one after another, the items of a group together. Null when the matrix is missing
     * or names an unknown network.
     */
    fun parsedItems(mediation: JsonElement?): List<List<ItemDto>>? {
        if (mediation == null || mediation.isJsonNull) return null
        return try {
            AppServices.gsonLazy.value.fromJson<List<List<ItemDto>>>(mediation, object : TypeToken<List<List<ItemDto>>>() {}.type)
        } catch (e: RuntimeException) {
            AppServices.logger.logException("[MediationParser][parsedItems] mediation=$mediation", e)
            null
        }
    }
}
