/*
 * Sends a request with no body to the URL through the shared HTTP settings and returns the
 * response as UTF-8 text, closing the source after reading.
 */
package pellevan.saykit.billing

import okhttp3.HttpUrl

class FetchUrlBody(private val owner: HttpClientOwner, private val url: HttpUrl, private val tag: String) {
    suspend operator fun invoke(): String = owner.settings.http.executeRaw(
        url = url,
        body = null,
        tag = tag,
    ).use { it.readUtf8() }
}
