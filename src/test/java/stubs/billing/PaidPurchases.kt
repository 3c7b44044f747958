package stubs.billing

import org.json.JSONObject

/**
 * Test code only: what the Play store stand-in never does by itself, a paid purchase, and a store
 * service that is unavailable for the next confirmations.
 */
object PaidPurchases {
    /** A paid, not yet acknowledged purchase of a catalogue product: its store JSON. */
    fun record(productId: String): JSONObject = PlayStore.recordPaidPurchase(productId)

    fun failNextConfirmations(count: Int) {
        PlayStore.unavailableConfirmations = count
    }
}
