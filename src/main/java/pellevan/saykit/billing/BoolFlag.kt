package pellevan.saykit.billing

import com.google.gson.annotations.JsonAdapter

/**
 * A switch of the config, 1 (on) or 0 (off) in JSON.
 */
@JsonAdapter(BooleanIntAdapter::class)
data class BoolFlag(@JvmField val value: Boolean) {
    companion object {
        @JvmField
        val TRUE = BoolFlag(true)

        @JvmField
        val FALSE = BoolFlag(false)
    }
}
