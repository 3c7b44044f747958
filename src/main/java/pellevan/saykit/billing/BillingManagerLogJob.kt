/*
 * Writes one billing manager message to the manager's logger, using the fixed "BillingManager" tag
 * with the job's own tag as the second field.
 */
package pellevan.saykit.billing

import pellevan.saykit.internal.BillingManagerImpl

internal class BillingManagerLogJob(
    private val manager: BillingManagerImpl,
    private val tag: String,
    private val message: BillingManagerMessage,
) {

    suspend fun execute() {
        val loggerProvider = manager.getLoggerProvider()
        loggerProvider.log(TAG, tag, "$message")
    }

    private companion object {
        const val TAG = "BillingManager"
    }
}
