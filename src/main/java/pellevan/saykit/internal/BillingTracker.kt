package pellevan.saykit.internal

class BillingTracker {
    suspend fun trackInAppOffer(place: String?, extra: String?): Unit = TODO("purchases")
}
