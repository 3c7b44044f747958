package pellevan.saykit.billing

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.first
import pellevan.shared.util.checkIsActive

internal class DialogRoutine(
    private val factory: DialogFactory,
    private val scope: ProducerScope<Any>,
    private val title: String,
    private val message: String,
    private val button: String?,
) {
    /**
     * Shows the dialog on each new activity and dismisses it when the activity goes away. Loops
     * until the coroutine is cancelled.
     */
    suspend fun run() {
        while (true) {
            val activity = awaitActivity(factory.host.activityTracker.activity)
            // Stops before building a dialog if cancelled while waiting.
            checkIsActive()
            val dialog = factory.createDialog(
                scope = scope,
                activity = activity,
                title = title,
                message = message,
                button = button,
            )
            dialog.show()
            try {
                factory.host.activityTracker.activity.first { it == null }
            } finally {
                // Dismiss failures are ignored so that the original exception or cancellation is
                // what propagates.
                runCatching {
                    dialog.dismiss()
                }
            }
        }
    }
}
