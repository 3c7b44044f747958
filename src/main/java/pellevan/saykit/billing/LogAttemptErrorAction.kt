/*
 * An action that reports one failed attempt as an sk_exception event carrying the attempt number
 * and the error message.
 */
package pellevan.saykit.billing

internal class LogAttemptErrorAction(
    private val adapter: RetryingClient,
    private val attempt: Int,
    private val error: Throwable,
) {
    suspend operator fun invoke() {
        adapter.host.eventSender.trackEvent(
            event_name = "sk_exception",
            event_data = "attempt=$attempt error=${error.message}"
        )
    }
}
