package pellevan.shared.common

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The device's date and time.
 */
class CurrentDateTime {
    interface Dependencies

    /**
     * Now, in the device's time zone, as ISO 8601 with its offset (2024-05-01T13:45:00+02:00).
     */
    fun getValueWithTimezone(): String? = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(Date())

    /**
     * Now, in the device's time zone: 2024-05-01 13:45:00.
     */
    fun getValue(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
}
