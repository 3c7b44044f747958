/*
 * Subclasses Gson's TypeToken so the generic RemoteSettings type is kept at runtime for
 * deserialization.
 */
package pellevan.saykit.billing

import com.google.gson.reflect.TypeToken

internal class ConfigTypeToken : TypeToken<RemoteSettings>() {
}
