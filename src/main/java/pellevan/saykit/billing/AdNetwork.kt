package pellevan.saykit.billing

import com.google.gson.annotations.JsonAdapter

/**
 * A mediation SDK that loads and shows ads. In the config (ads_settings.mediation and the ad units)
 * a network is written as its sdkValue; value is its name in logs and error descriptions.
 */
@JsonAdapter(MediationTypeAdapter::class)
enum class AdNetwork(@JvmField val sdkValue: Int, @JvmField val value: String) {
    Max(1, "max"),
    LevelPlay(2, "level_play");

    val id: Int get() = sdkValue

    companion object {
        @JvmField
        val ENTRIES: List<AdNetwork> = entries
    }
}
