/*
 * Captures ConfigData as a Gson type token for reflective deserialization.
 */
package pellevan.saykit.billing

import com.google.gson.reflect.TypeToken

private class ConfigTypeToken2 : TypeToken<ConfigData>()
