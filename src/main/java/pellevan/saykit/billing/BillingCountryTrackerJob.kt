/*
 * Fetches the billing country from the billing manager, retrying once after a pause if the
 * response is a BillingFailure, and reports the result as a JSON object through owner.report. Both
 * the country request and the report run on the logic context. The report holds either the country
 * or the error text, plus the elapsed time and, after a retry, the attempt counter. Any failure
 * other than cancellation is logged and sent as an "sk_exception" analytics event.
 */
package pellevan.saykit.billing

import com.google.gson.JsonObject
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal class BillingCountryTrackerJob(private val owner: BillingCountryTracker) {

    /**
     * Cancellation is rethrown from track, so it leaves this method without being logged or
     * tracked.
     */
    suspend fun execute() {
        owner.track().onFailure { error ->
            val loggerProvider = owner.host.getLoggerProvider()
            loggerProvider.logException("[$TAG][init] sk_billing_env failed", error)
            val analytics = owner.host.getAnalytics()
            analytics.track("sk_exception", strParam1 = "sk_billing_env failed", strParam2 = error.message)
        }
    }

    private suspend fun BillingCountryTracker.track() = runCatching {
        val startTimeMs = System.currentTimeMillis()

        var attempt = 1
        var countryResponse: ConfirmResponse? = null
        // The counter is raised after every failed response, so it ends at 1 on first-try success,
        // 2 on second-try success and 3 when both attempts fail; the 3-second delay also runs
        // after the last failure.
        while (attempt <= MAX_ATTEMPTS) {
            val billingManager = owner.host.getBillingManager()
            countryResponse = withContext(billingManager.getContexts().logicContext.value) {
                billingManager.getCountry()
            }
            if (countryResponse!!.value !is BillingFailure) {
                break
            }
            attempt++
            delay(REQUEST_PERIOD)
        }

        val duration = System.currentTimeMillis() - startTimeMs
        val loggerProvider = owner.host.getLoggerProvider()
        loggerProvider.log(TAG, "init", "info collected for ${duration}ms")

        val data = JsonObject()
        // The response can be null only if the loop body never ran.
        if (countryResponse != null && countryResponse.value !is BillingFailure) {
            val country = countryResponse!!.getCountry()
            // A null or empty country is reported as the string "empty".
            data.addProperty("country", country?.takeIf { it.isNotEmpty() } ?: "empty")
        } else {
            data.addProperty("error", countryResponse?.error?.toString().orEmpty())
        }
        // On first-try success the attempt field is left out.
        if (attempt > 1) {
            data.addProperty("attempt", attempt)
        }
        data.addProperty("duration", duration)

        withContext(owner.host.getContexts().logicContext.value) {
            owner.report(data)
        }
    }.onFailure { error ->
        // Cancellation is propagated instead of being reported as a failure
        if (error is CancellationException) throw error
    }

    private companion object {
        const val TAG = "BillingCountryTracker"

        const val MAX_ATTEMPTS = 2

        val REQUEST_PERIOD = 3.seconds
    }
}
