/*
 * Suspends the caller until the consent form loads, handing the continuation to both the success
 * callback and the failure listener.
 */
package pellevan.saykit.billing

import com.google.android.ump.UserMessagingPlatform
import kotlinx.coroutines.suspendCancellableCoroutine

class ConsentFormLoader(private val host: ConsentHost) {
    suspend fun load(): ConsentLoadResult = suspendCancellableCoroutine { cont ->
        UserMessagingPlatform.loadConsentForm(
            host.activity.context,
            ConsentFormLoadCallback(cont),
            ConsentFormFailureListener(cont)
        )
    }
}
