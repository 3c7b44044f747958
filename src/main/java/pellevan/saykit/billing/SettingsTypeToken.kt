/*
 * Subclasses Gson's TypeToken to capture the AttributionData type for deserialization.
 */
package pellevan.saykit.billing

import com.google.gson.reflect.TypeToken

internal class SettingsTypeToken: TypeToken<AttributionData>()
