/*
 * Gives Gson the full generic type Map<String, Any>, which a plain class reference would lose to
 * erasure.
 */
package pellevan.saykit.billing

import com.google.gson.reflect.TypeToken

class StringObjectMapToken : TypeToken<Map<String, Any>>()
