/*
 * Runs the Google consent flow: it refreshes consent information, reads the status and, when
 * consent is required, loads and shows the consent form until one is shown, a load fails or time
 * runs out. show tracks errors under its own details and hands the work to runWithTimeout, which
 * calls update, status, load and showForm in that order. The host, logger, analytics, clock and
 * config all come from the delegated ConsentServices.
 */
package pellevan.saykit.billing

import com.google.android.ump.ConsentInformation
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class GoogleConsentController(activity: ConsentServices) :
    ConsentController,
    ConsentServices by activity {

    val status: ConsentStatus
        get() {
            // The host status is read fresh on every access, and any value outside the four known
            // ones maps to UnknownStatus, which runWithTimeout reports as a failure.
            val value = when (googleConsentHost.consentInformation.consentStatus) {
                ConsentInformation.ConsentStatus.REQUIRED -> RequiredStatus
                ConsentInformation.ConsentStatus.NOT_REQUIRED -> NotRequiredStatus
                ConsentInformation.ConsentStatus.OBTAINED -> ObtainedStatus
                ConsentInformation.ConsentStatus.UNKNOWN -> UnknownStatus
                else -> UnknownStatus
            }
            logger.debug("[GoogleConsentController][getStatus] status=$value")
            return value
        }

    /**
     * A load failure is logged and tracked as sk_warning, and the null it returns ends the consent
     * request as a failure.
     */
    suspend fun load(): GoogleConsentForm? {
        val result = googleConsentHost.load()
        val logMessage = "[GoogleConsentController][load] result=$result"
        return when (result) {
            is ConsentLoadSuccess -> {
                logger.debug(logMessage)
                result.form
            }
            is ConsentLoadFailure -> {
                logWarning(logMessage)
                null
            }
        }
    }

    suspend fun showForm(form: GoogleConsentForm): Boolean {
        val error = googleConsentHost.showForm(form)
        if (error == null) {
            logger.debug("[GoogleConsentController][showForm] error=null")
            return true
        }
        logWarning("[GoogleConsentController][showForm] error=$error")
        return false
    }

    suspend fun show(fromSettings: Boolean): Boolean {
        logger.debug("[GoogleConsentController][show] fromSettings=$fromSettings")
        // Outside settings, an empty handle is passed so that the dispose calls have something to
        // release; both branches map timeouts and failures to false and set reason to timeout only
        // for timeouts.
        if (!fromSettings) {
            // Nothing to dispose when the request does not come from the settings
            val settingsProvider = DisposableHandle { }
            return when (runWithTimeout { settingsProvider }) {
                is ConsentFailure -> {
                    analytics.track("sk_consent_error")
                    false
                }
                is ConsentTimeout -> {
                    analytics.track("sk_consent_error", reason = "timeout")
                    false
                }
                is ConsentGrantedResult -> true
            }
        }
        // Nothing here holds a handle while the game asks from its settings either.
        return when (runWithTimeout { null }) {
            is ConsentFailure -> {
                analytics.track("sk_consent_error", details = "settings")
                false
            }
            is ConsentTimeout -> {
                analytics.track("sk_consent_error", details = "settings", reason = "timeout")
                false
            }
            is ConsentGrantedResult -> true
        }
    }

    /**
     * getSettingsProvider is called once at the start and again before each form load if the
     * handle was released; every exit path disposes the current handle before returning.
     */
    private suspend fun runWithTimeout(getSettingsProvider: () -> DisposableHandle?): ConsentResult {
        var settingsProvider: DisposableHandle? = getSettingsProvider()
        fun disposeSettingsProvider() {
            settingsProvider?.dispose()
            settingsProvider = null
        }

        val timeout = remoteConfigService.config.runtime.consent_request_timeout.toDuration(DurationUnit.SECONDS)
        // currentDuration is sampled before and after the update, so the time the update used
        // comes out of the overall budget.
        val start = currentDuration.value
        val isUpdated = try {
            withTimeout(timeout) {
                update()
            }
        } catch (_: TimeoutCancellationException) {
            disposeSettingsProvider()
            return ConsentTimeout()
        }
        val duration = currentDuration.value - start
        if (isUpdated.not()) {
            disposeSettingsProvider()
            return ConsentFailure()
        }
        // Even when the update finishes inside withTimeout, a budget that is already used up
        // leaves no time for the form, so this counts as a timeout.
        if (duration >= timeout) {
            disposeSettingsProvider()
            return ConsentTimeout()
        }
        // For example, a 10 second timeout and a 3 second update leave 7 seconds for the first
        // form load.
        val remainingTimeout = timeout - duration
        when (status) {
            NotRequiredStatus,
            ObtainedStatus -> {
                disposeSettingsProvider()
                return ConsentGrantedResult()
            }

            UnknownStatus -> {
                disposeSettingsProvider()
                return ConsentFailure()
            }

            RequiredStatus -> {}
        }
        // The first attempt only gets the time left after the update, later ones the full timeout
        var requestTimeout = remainingTimeout
        var requestIsFirst = true
        // Each round loads and then shows a form; a form that fails to show starts another round,
        // and the loop ends only through one of its returns.
        while (true) {
            if (settingsProvider == null) {
                settingsProvider = getSettingsProvider()
            }
            val form = try {
                withTimeout(requestTimeout) {
                    load()
                }
            } catch (_: TimeoutCancellationException) {
                return ConsentTimeout()
            } finally {
                // The handle is released right after each load, whether the load returned or
                // threw, so it is held only while a form loads.
                disposeSettingsProvider()
            }
            if (form == null) {
                return ConsentFailure()
            }
            if (requestIsFirst) {
                analytics.track("gdpr_show_consent", details = "admob")
            }
            if (showForm(form)) {
                return ConsentGrantedResult()
            }
            requestTimeout = timeout
            requestIsFirst = false
        }
    }

    suspend fun update(): Boolean {
        val error = googleConsentHost.update()
        if (error == null) {
            logger.debug("[GoogleConsentController][update] error=null")
            return true
        }
        logWarning("[GoogleConsentController][update] error=$error")
        return false
    }

    private fun logWarning(message: String) {
        logger.warning(message)
        analytics.track("sk_warning", details = message)
    }
}

// The call shape of analytics here: details and reason are the event's two strings.
private fun Analytics.track(name: String, details: String? = null, reason: String? = null) =
    track(name, strParam1 = details, strParam2 = reason)
