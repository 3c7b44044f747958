/*
 * Gives Gson the full List<MediationConfigItem> type, which erasure otherwise loses.
 */
package pellevan.saykit.billing

import com.google.gson.reflect.TypeToken

@Suppress("InstantiationOfTypeToken")
class AdItemListType : TypeToken<List<MediationConfigItem>>()
