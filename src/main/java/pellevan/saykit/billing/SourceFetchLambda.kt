/*
 * Sends one HTTP request through the owner's client, cast to HttpRequestExecutor, with the given
 * URL, timeout and tag.
 */
package pellevan.saykit.billing

import kotlin.time.Duration
import okhttp3.HttpUrl

internal class SourceFetchLambda(
    private val owner: LiveRequestsManager,
    private val url: HttpUrl,
    private val timeout: Duration,
    private val requestTag: String
) {
    suspend operator fun invoke(): String {
        // Passes the executor's result to response, and whatever string that returns becomes this
        // call's result.
        return response(
            (owner.delegate.httpClient as HttpRequestExecutor).execute(
                url = url,
                timeout = timeout,
                requestTag = requestTag
            )
        )
    }
}
