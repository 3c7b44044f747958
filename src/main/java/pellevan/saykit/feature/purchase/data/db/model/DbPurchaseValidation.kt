/*
 * Row model for a purchase token's last validation result, with a nullable last-known validity
 * flag and a Duration timestamp.
 */
package pellevan.saykit.feature.purchase.data.db.model

import kotlin.time.Duration
import pellevan.saykit.billing.PurchaseValidationResult

internal data class DbPurchaseValidation(
    val purchaseToken: String,
    val lastResult: PurchaseValidationResult,
    val isValidLastKnown: Boolean?,
    @get:JvmName("getTimestamp")
    val timestamp: Duration
) {
    /**
     * Duration is an inline value class, so members that take or return it get mangled JVM names.
     * JvmName fixes "create" for this factory and "getTimestamp" for the getter.
     */
    companion object {
        /**
         * For Java, which cannot call a constructor that takes a Duration.
         */
        @JvmStatic
        @JvmName("create")
        fun create(purchaseToken: String, lastResult: PurchaseValidationResult, isValidLastKnown: Boolean?, timestamp: Duration) =
            DbPurchaseValidation(purchaseToken, lastResult, isValidLastKnown, timestamp)
    }
}
