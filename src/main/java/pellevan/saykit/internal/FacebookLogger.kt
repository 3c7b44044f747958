/*
 * Sends an app event with a summed value to Facebook, creating a new logger for the app context on
 * each call.
 */
package pellevan.saykit.internal

import android.os.Bundle
import com.facebook.appevents.AppEventsLogger

object FacebookLogger {
    fun logEvent(name: String, valueToSum: Float, params: Bundle?) {
        AppEventsLogger.newLogger(AppServices.context).logEvent(name, valueToSum.toDouble(), params)
    }
}
