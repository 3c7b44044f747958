/*
 * Runs a tagged request for a URL through the settings provider with the shared LoopDelayConstants
 * timeout, and turns the result into a string through readSourceText.
 */
package pellevan.saykit.billing

import okhttp3.HttpUrl

@JvmInline
internal value class HttpSourceLoader(
    val manager: LiveRequestsManager
) {
    suspend fun load(url: HttpUrl, callTag: String): String {
        val source = manager.delegate.settingsProvider.execute(
            url = url,
            timeout = LoopDelayConstants.timeout,
            callTag = callTag
        )
        return readSourceText(source)
    }
}
