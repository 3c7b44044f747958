package pellevan.saykit.billing

internal class BillingManagerLogJob(
    private val manager: BillingManager,
    private val tag: String,
    private val message: BillingManagerMessage,
) {

    /**
     * Every message uses the fixed "BillingManager" tag, and the constructor tag is passed as the
     * second argument.
     */
    suspend fun execute() {
        val loggerProvider = manager.host.getLoggerProvider()
        BillingLogger.log(loggerProvider, TAG, tag, "$message")
    }

    private companion object {
        const val TAG = "BillingManager"
    }
}
