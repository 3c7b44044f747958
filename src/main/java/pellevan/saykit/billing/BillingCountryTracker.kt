package pellevan.saykit.billing

import com.google.gson.JsonObject
import pellevan.saykit.internal.BillingManagerImpl
import pellevan.saykit.internal.CoroutineContextsImpl

/**
 * Reports the country of the user's billing account at init (the sk_billing_env event, its data
 * as JSON in the event's type).
 */
class BillingCountryTracker(val host: Host) {
    interface Host {
        fun getLoggerProvider(): Logger
        fun getAnalytics(): Analytics
        fun getBillingManager(): BillingManagerImpl
        fun getContexts(): CoroutineContextsImpl
    }

    suspend fun run() {
        BillingCountryTrackerJob(this).execute()
    }

    fun report(data: JsonObject) {
        host.getAnalytics().track("sk_billing_env", type = data.toString())
    }
}
