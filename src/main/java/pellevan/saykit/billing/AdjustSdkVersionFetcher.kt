/*
 * Wraps Adjust's callback-based SDK version lookup in a suspend call that stays suspended until
 * the callback holding the continuation resumes it.
 */
package pellevan.saykit.billing

import com.adjust.sdk.Adjust
import kotlinx.coroutines.suspendCancellableCoroutine

class AdjustSdkVersionFetcher {
    /**
     * Asynchronously fetch sdkVersion from Adjust SDK.
     */
    suspend fun sdkVersion(): String =
        suspendCancellableCoroutine { continuation ->
            val cb = SdkVersionCallback(continuation)
            Adjust.getSdkVersion(cb)
        }
}
