package pellevan.saykit.billing

import pellevan.saykit.internal.AppServices

/**
 * Events SayKit tracks in its own name, through the analytics service.
 */
object EventLogger {
    fun log(name: String, param1: Int = 0, param2: Int = 0, strParam1: String? = null, strParam2: String? = null) {
        AppServices.analytics.track(name, param1, param2, strParam1 = strParam1, strParam2 = strParam2)
    }

    fun trackTutorialStep(name: String, step: String) {
        log("tutorial_step", strParam1 = name, strParam2 = step)
    }
}
