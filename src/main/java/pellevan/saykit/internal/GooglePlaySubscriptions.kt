package pellevan.saykit.internal

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens Google Play's subscriptions page of the user, on the product's entry when one is given.
 */
class GooglePlaySubscriptions(private val context: Context) {
    suspend fun openSubscriptionCenter(productId: String?) {
        val uri = Uri.parse("https://play.google.com/store/account/subscriptions").buildUpon()
            .apply { if (!productId.isNullOrBlank()) appendQueryParameter("sku", productId).appendQueryParameter("package", context.packageName) }
            .build()
        context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
