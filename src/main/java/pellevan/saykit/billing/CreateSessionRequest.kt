/*
 * Session-creation request body for Gson, written under the snake_case keys from its
 * SerializedName annotations; every field is private, so only serialization reads the values.
 */
package pellevan.saykit.billing

import com.google.gson.annotations.SerializedName

internal data class CreateSessionRequest(
    @SerializedName("app_key")
    private val appKey: String,
    @SerializedName("store_country")
    private val countryCode: String,
    @SerializedName("language")
    private val language: String,
    @SerializedName("idfa")
    private val idfa: String,
    @SerializedName("idfv")
    private val idfv: String,
    @SerializedName("saykit")
    private val sayKitVersion: String,
    @SerializedName("version")
    private val appVersion: String,
    @SerializedName("ts")
    private val timestampS: Long,
    @SerializedName("session_id")
    private val appSessionId: String,
    @SerializedName("context")
    private val context: String?,
    @SerializedName("external_id")
    private val externalId: String?
)
