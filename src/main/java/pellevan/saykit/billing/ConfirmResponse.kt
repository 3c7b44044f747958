package pellevan.saykit.billing

/**
 * The result of a store call: its data, or a BillingFailure.
 */
class ConfirmResponse(val value: Any?) {
    constructor(error: BillingError) : this(BillingFailure(error))

    val error: BillingError? = (value as? BillingFailure)?.error

    /** The data, null for a failure. */
    val body: Any? = value.takeIf { it !is BillingFailure }

    /** The products of a product query. */
    val offers: List<ProductOffer>? get() = (body as? List<*>)?.filterIsInstance<ProductOffer>()

    fun getCountry(): String? = body as? String

    override fun toString() = "ConfirmResponse($value)"
}

/**
 * Purchases as the stores answered them, merged: items, subscriptions and the error, if any.
 */
class BillingManagerMessage(@JvmField val payload: Any?, @JvmField val error: BillingError?) {
    override fun toString() = "BillingManagerMessage(payload=$payload, error=$error)"
}

class PurchaseSnapshot(@JvmField val items: List<*>?, @JvmField val extras: List<*>?) {
    override fun toString() = "PurchaseSnapshot(items=$items, extras=$extras)"
}

/**
 * The purchased products and the subscriptions of the user.
 */
internal data class FlowOutput(val products: List<String>, val subscriptions: List<BillingSubscriptionInfo>)
