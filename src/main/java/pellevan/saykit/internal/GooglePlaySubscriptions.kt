package pellevan.saykit.internal

class GooglePlaySubscriptions {
    suspend fun openSubscriptionCenter(productId: String?): Unit = TODO("purchases")
}
