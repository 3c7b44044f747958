/*
 * Lazily supplies the purchase activity's default view-model provider factory whenever invoked.
 */
package pellevan.saykit.billing

import pellevan.saykit.feature.purchase.saypay.ui.activity.SayPayPurchaseActivity

class DefaultViewModelFactoryLambda(private val activity: SayPayPurchaseActivity) : Function0<Any> {
    override fun invoke(): Any {
        return activity.defaultViewModelProviderFactory
    }
}
