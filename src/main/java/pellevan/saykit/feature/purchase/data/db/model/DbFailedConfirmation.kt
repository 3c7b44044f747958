/*
 * Row model pairing a purchase token with its billing product type.
 */
package pellevan.saykit.feature.purchase.data.db.model

import pellevan.saykit.billing.BillingProductType

internal data class DbFailedConfirmation(
    val purchaseToken: String,
    val productType: BillingProductType
)
