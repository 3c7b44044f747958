/*
 * Hides the owner's progress dialog while holding the owner's mutex, so it cannot overlap other
 * code that takes the same lock. When isFinishing is set, it first waits until the dialog has been
 * shown for at least the minimum interval. It then calls progressFrozen on the main dispatcher and
 * clears the dialog reference, or only logs if there was no dialog.
 */
package pellevan.saykit.billing

import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlin.time.Duration.Companion.milliseconds

internal class BillingProgressDialogHideJob(
    private val owner: BillingProgressDialog,
    private val isFinishing: Boolean,
) {

    suspend fun execute() {
        owner.mutex.withLock {
            val loggerProvider = owner.deps.getLoggerProvider()
            BillingLogger.log(loggerProvider, TAG, "hide", "Hiding dialog")

            owner.dialog?.also {
                if (isFinishing) {
                    // Keep the dialog visible for at least the minimum interval
                    val hideAfter = owner.showTimeMs + owner.minInterval
                    // For a 1-second interval and a dialog shown 400 ms ago, this waits 600 ms;
                    // coerceIn keeps the wait between zero and the full interval.
                    delay((hideAfter - System.currentTimeMillis().milliseconds).coerceIn(0L.milliseconds, owner.minInterval))
                }

                val contexts = owner.deps.getContexts()
                withContext(contexts.mainDispatcher.value) {
                    owner.progressFrozen()
                }
                // Once this is cleared, a later hide only logs "No dialog to hide".
                owner.dialog = null
            } ?: run {
                BillingLogger.log(owner.deps.getLoggerProvider(), TAG, "hide", "No dialog to hide")
            }
        }
    }

    private companion object {
        const val TAG = "BillingProgressDialog"
    }
}
