/*
 * A billing event that carries a BillingResult; toString prints it under the shorter name Error.
 */
package pellevan.saykit.billing

import com.android.billingclient.api.BillingResult

data class BillingError2(val billingResult: BillingResult) : BillingEvent() {

    override fun toString(): String = "Error(billingResult=$billingResult)"
}
