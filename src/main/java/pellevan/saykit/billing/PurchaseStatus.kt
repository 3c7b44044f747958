package pellevan.saykit.billing

/**
 * Where a SayPay purchase (t7) was made; t7 keeps the constant's name as text.
 */
enum class PurchaseStatus {
    Payment,
    WebShop,
    Unknown,
}
