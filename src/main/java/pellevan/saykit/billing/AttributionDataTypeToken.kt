/*
 * Lets Gson deserialize JSON into AttributionData through this captured generic type.
 */
package pellevan.saykit.billing

import com.google.gson.reflect.TypeToken

class AttributionDataTypeToken : TypeToken<AttributionData>() {
}
