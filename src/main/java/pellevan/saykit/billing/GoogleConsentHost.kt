package pellevan.saykit.billing

import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Google's consent (UMP) as GoogleConsentController uses it: the consent information, its update,
 * and the form, loaded, then shown on the game's current activity.
 */
class GoogleConsentHost(override val activity: ContextHolder, private val appState: AppState) : ConsentHost {
    val consentInformation: ConsentInformation
        get() = UserMessagingPlatform.getConsentInformation(activity.context)

    /**
     * Updates the consent information: null, or the error it failed with.
     */
    suspend fun update(): FormError? {
        val current = awaitActivity(appState.activity)
        return suspendCancellableCoroutine { cont ->
            consentInformation.requestConsentInfoUpdate(current, { cont.resume(null) }, { cont.resume(it) })
        }
    }

    suspend fun load(): ConsentLoadResult = ConsentFormLoader(this).load()

    /**
     * Shows the form until the player dismisses it: null, or the error it failed with.
     */
    suspend fun showForm(form: GoogleConsentForm): FormError? {
        val current = awaitActivity(appState.activity)
        return suspendCancellableCoroutine { cont -> form.form.show(current, ConsentFormDismissListener(cont)) }
    }
}
