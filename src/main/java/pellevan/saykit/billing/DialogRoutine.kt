/*
 * Shows a dialog again and again, each time on the activity that the app state currently exposes.
 * Each dialog stays up until that activity flow reports null. The dialog is then dismissed, and
 * the loop waits for the next activity to build a fresh dialog. The loop only ends through
 * cancellation or an exception.
 */
package pellevan.saykit.billing

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.first
import pellevan.shared.util.checkIsActive

internal class DialogRoutine(
    private val factory: DialogFactory,
    private val scope: ProducerScope<Unit>,
    private val title: String?,
    private val description: String?,
    private val buttonAccept: String?,
    private val buttonOk: String?,
    private val privacy: String?,
) {
    suspend fun run() {
        while (true) {
            val activity = awaitActivity(factory.appState.activity)
            checkIsActive()
            val dialog = factory.createDialog(
                channel = scope,
                activity = activity,
                title = title,
                description = description,
                buttonAccept = buttonAccept,
                buttonOk = buttonOk,
                privacy = privacy,
            )
            dialog.show()
            try {
                // Suspends until the activity is gone. The finally block dismisses the dialog even
                // when the routine is cancelled during this wait.
                factory.appState.activity.first { it == null }
            } finally {
                // Wrapping the call in runCatching stops an exception from dismiss from replacing
                // the exception that is already ending the routine.
                runCatching {
                    dialog.dismiss()
                }
            }
        }
    }
}
