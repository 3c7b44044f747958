/*
 * Sends a GET for the fixed URL through the owner client's interceptor and returns the body as
 * UTF-8 text, closing the result afterwards.
 */
package pellevan.saykit.billing

import okhttp3.HttpUrl
import okhttp3.Request

class HttpBodyReader(
    private val owner: HttpClientOwner,
    private val url: HttpUrl,
) {
    suspend fun read(): String {
        val executor: HttpInterceptor = owner.client.settings
        val request = Request.Builder()
            .url(url)
            .get()
            .build()
        return executor.intercept(request, null).use { it.readUtf8() }
    }
}
