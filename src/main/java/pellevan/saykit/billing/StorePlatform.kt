/*
 * Store platform values that Gson serializes by their SerializedName, so Platform appears as
 * AppStore.
 */
package pellevan.saykit.billing

import com.google.gson.annotations.SerializedName

enum class StorePlatform {
    @SerializedName("AppStore")
    Platform,

    @SerializedName("SayPay")
    SayPay,

    @SerializedName("Amazon")
    Amazon
}
