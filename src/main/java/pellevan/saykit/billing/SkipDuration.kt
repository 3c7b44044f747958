package pellevan.saykit.billing

import com.google.gson.annotations.JsonAdapter
import kotlin.time.Duration

/**
 * A skip time of an ads group, a count of seconds in JSON.
 */
@JsonAdapter(DurationSecondsAdapter::class)
data class SkipDuration(@get:JvmName("value") val duration: Duration) {
    companion object {
        @JvmStatic
        @JvmName("of")
        fun of(value: Duration): SkipDuration = SkipDuration(value)
    }
}
