/*
 * Consumes a purchase by token through the billing client's suspending consume extension and
 * returns only its BillingResult, dropping the token echoed back in the result.
 */
package pellevan.saykit.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.consumePurchase

suspend fun consumePurchase(
    client: BillingClient,
    purchaseToken: String
): BillingResult {
    val params = ConsumeParams.newBuilder()
        .setPurchaseToken(purchaseToken)
        .build()
    return client.consumePurchase(
        params
    ).billingResult
}
