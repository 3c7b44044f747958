/*
 * Hands out the purchase activity's default view-model creation extras, read afresh at every
 * invocation.
 */
package pellevan.saykit.billing

import androidx.lifecycle.viewmodel.CreationExtras
import pellevan.saykit.feature.purchase.saypay.ui.activity.SayPayPurchaseActivity

class DefaultCreationExtrasLambda(
    private val activity: SayPayPurchaseActivity
) {
    operator fun invoke(): CreationExtras = activity.defaultViewModelCreationExtras
}
