/*
 * Both fields are nullable, so a key missing from the Gson-parsed JSON leaves its field null.
 */
package pellevan.saykit.billing

import com.google.gson.annotations.SerializedName

internal data class WebShopParams(
    @SerializedName("external_id") val externalId: String?,
    @SerializedName("context") val context: String?,
)
