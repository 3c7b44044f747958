/*
 * Holds a subscription's id, start time and transaction id as a value type, with equality, hashing
 * and text form written by hand over those three fields.
 */
package pellevan.saykit.billing

import kotlin.time.Duration

internal class BillingSubscriptionInfo(
    val subscriptionId: String,
    @get:JvmName("getStartDate")
    val startDate: Duration,
    val transactionId: String,
) {


    /**
     * Two instances are equal only when all three fields match, after an identity check
     * short-circuits first.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BillingSubscriptionInfo) return false

        if (subscriptionId != other.subscriptionId) return false
        if (startDate != other.startDate) return false
        if (transactionId != other.transactionId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = subscriptionId.hashCode()
        // isActive is always true
        result = 31 * result + (true.hashCode())
        result = 31 * result + startDate.hashCode()
        result = 31 * result + transactionId.hashCode()
        return result
    }

    override fun toString(): String {
        return "BillingSubscriptionInfo(" +
                "id=$subscriptionId, " +
                "isActive=${true}, " +
                "startDate=$startDate, " +
                "transactionId=$transactionId)"
    }
}
