package stubs.backend

import com.google.gson.JsonObject

/**
 * Test code only: what SayPay's stand-in never does by itself, a payment.
 */
object PaidSayPay {
    /** The payment of the attempt whose page was shown is made. */
    fun pay(attemptId: String): JsonObject = WebShopBackend.pay(attemptId)

    /** A purchase in the web shop's session. */
    fun buy(sessionId: String, productId: String, productType: String): JsonObject = WebShopBackend.buy(sessionId, productId, productType)
}
