package pellevan.shared.common

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.time.Duration
import pellevan.shared.platform.CurrentDuration

/**
 * The date and time of the device's clock at a CurrentDuration value, as ISO 8601 with its offset.
 */
class DateTimeFormatter(private val dependencies: Dependencies) {
    interface Dependencies {
        val currentDuration: CurrentDuration
    }

    fun format(duration: Duration): String {
        val millis = System.currentTimeMillis() - (dependencies.currentDuration.value - duration).inWholeMilliseconds
        return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).format(Date(millis))
    }
}
