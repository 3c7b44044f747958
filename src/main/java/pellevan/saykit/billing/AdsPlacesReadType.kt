package pellevan.saykit.billing

import com.google.gson.reflect.TypeToken

/**
 * Keeps List<AdsPlace> at runtime for Gson.
 */
class AdsPlacesReadType : TypeToken<List<AdsPlace>>()
