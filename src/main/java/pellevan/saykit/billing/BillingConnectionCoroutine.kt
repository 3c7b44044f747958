package pellevan.saykit.billing

class BillingConnectionCoroutine(
    private val connectionListener: BillingClientWrapper
) {
    suspend fun invokeSuspend() {
        // The wrapper passes itself as the connection listener, so connection callbacks reach it.
        connectionListener.client.value.startConnection(connectionListener)
    }
}
