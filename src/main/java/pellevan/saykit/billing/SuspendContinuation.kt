/*
 * Resumes by asking the owner to load consent, passing false.
 */
package pellevan.saykit.billing

class SuspendContinuation(
    private val owner: GoogleConsentController
) {
    suspend fun resume() = owner.loadConsent(false)
}
