/*
 * Row model mapping a product id to its billing product type.
 */
package pellevan.saykit.feature.purchase.data.db.model

import pellevan.saykit.billing.BillingProductType

internal data class DbProductInfo(
    val id: String,
    val type: BillingProductType
)
