/*
 * Holds a price's amount, currency and localized form as plain values.
 */
package pellevan.saykit.billing

internal data class Price(
    val amount: Float,
    val currency: String,
    val localized: String
)
