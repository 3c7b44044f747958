package pellevan.saykit.billing

class AcknowledgePurchaseAction(
    private val storage: FailedConfirmationRepository,
    private val purchaseToken: String,
) {
    suspend fun run(): FailedConfirmation? {
        Logger.log(
            storage.deps.logger,
            "GoogleBillingStorage",
            "getFailedConfirmation",
            "purchaseToken=$purchaseToken",
        )
        // Reads the failed confirmation recorded for this token; the result may be null.
        return storage.deps.failedConfirmationDao.query(purchaseToken)
    }
}
