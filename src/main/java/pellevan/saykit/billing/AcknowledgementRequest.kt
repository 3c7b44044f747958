/*
 * Gson request body that sends the product, attempt and transaction ids under snake_case keys,
 * each defaulting to emptyString when not given; toString prints the same three values.
 */
package pellevan.saykit.billing

import com.google.gson.annotations.SerializedName
import pellevan.shared.util.emptyString

internal data class AcknowledgementRequest(
    @SerializedName("product_id") private val productId: String = emptyString,
    @SerializedName("attempt_id") private val attemptId: String = emptyString,
    @SerializedName("tx_id") private val transactionId: String = emptyString
) {
    override fun toString(): String =
        "AcknowledgementRequest(" +
            "productId=$productId, " +
            "attemptId=$attemptId, " +
            "transactionId=$transactionId" +
        ")"
}
