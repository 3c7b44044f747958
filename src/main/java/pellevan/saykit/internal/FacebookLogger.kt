package pellevan.saykit.internal

import android.os.Bundle

object FacebookLogger {
    fun logEvent(name: String, valueToSum: Float, params: Bundle?): Unit = TODO("analytics")
}
