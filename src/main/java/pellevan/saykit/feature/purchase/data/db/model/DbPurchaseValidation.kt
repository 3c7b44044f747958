package pellevan.saykit.feature.purchase.data.db.model

import kotlin.time.Duration
import pellevan.saykit.billing.PurchaseValidationResult

/**
 * isValidLastKnown may be null even though lastResult is always set.
 */
internal data class DbPurchaseValidation(
    val purchaseToken: String,
    val lastResult: PurchaseValidationResult,
    val isValidLastKnown: Boolean?,
    val timestamp: Duration
)
