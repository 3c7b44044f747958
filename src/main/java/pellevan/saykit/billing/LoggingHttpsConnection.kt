/*
 * Wraps an HttpsURLConnection so that each overridden method forwards to the delegate, while
 * request headers set through the wrapper are checked for an ad-type header and a content-type
 * header. If both have been recorded by the time getInputStream is called, the response body is
 * wrapped in a TrackingInputStream. When that stream closes, its callback builds a ResponseEvent
 * and hands it to onClosed. Otherwise the delegate's stream is returned as it is and nothing is
 * reported. Headers must therefore be set through this wrapper, and before the body stream is
 * first requested, for tracking to happen.
 */
package pellevan.saykit.billing

import java.io.InputStream
import java.io.OutputStream
import java.net.URL
import java.security.Permission
import java.security.Principal
import java.security.cert.Certificate
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocketFactory
import okio.Buffer

internal class LoggingHttpsConnection(
    private val delegate: HttpsURLConnection,
    private val logger: LoggerProvider,
    private val onClosed: (ResponseEvent) -> Unit
) : HttpsURLConnection(delegate.url) {
    /**
     * Holds the wrapped stream once one exists, so that repeated getInputStream calls return the
     * same wrapper instead of wrapping the delegate's stream again.
     */
    private var trackingStream: TrackingInputStream? = null

    /**
     * Filled only by recordHeader; getInputStream wraps the body only when this is non-null and
     * contentType is non-empty.
     */
    private var adType: AdType? = null
    private var contentType: String? = null

    /**
     * Header names are compared by exact string equality, and other headers are ignored. An
     * ad-type value that is neither the interstitial nor the rewarded value sets adType back to
     * null, and a later call for the same header overwrites the earlier value.
     */
    private fun recordHeader(field: String, newValue: String?) {
        when (field) {
            adTypeHeader.value ->
                adType = when (newValue) {
                    interstitialValue.value -> AdType.Interstitial
                    rewardedValue.value -> AdType.Rewarded
                    else -> null
                }

            contentTypeHeader.value ->
                contentType = newValue
        }
    }

    /**
     * Only the value from the most recent call is kept here, even though the delegate may keep
     * several values for the field.
     */
    override fun addRequestProperty(field: String, newValue: String) {
        recordHeader(field, newValue)
        delegate.addRequestProperty(field, newValue)
    }

    override fun connect() {
        delegate.connect()
    }

    override fun disconnect() {
        delegate.disconnect()
    }

    override fun getAllowUserInteraction(): Boolean =
        delegate.allowUserInteraction

    override fun getCipherSuite(): String =
        delegate.cipherSuite

    override fun getConnectTimeout(): Int =
        delegate.connectTimeout

    override fun getContent(): Any? =
        delegate.content

    override fun getContent(types: Array<out Class<*>>): Any? =
        delegate.getContent(types)

    override fun getContentEncoding(): String? =
        delegate.contentEncoding

    override fun getContentLength(): Int =
        delegate.contentLength

    override fun getContentLengthLong(): Long =
        delegate.contentLengthLong

    override fun getContentType(): String? =
        delegate.contentType

    override fun getDate(): Long =
        delegate.date

    override fun getDefaultUseCaches(): Boolean =
        delegate.defaultUseCaches

    override fun getDoInput(): Boolean =
        delegate.doInput

    override fun getDoOutput(): Boolean =
        delegate.doOutput

    /**
     * The error stream is not wrapped, so an error body read from here produces no ResponseEvent.
     */
    override fun getErrorStream(): InputStream? =
        delegate.errorStream

    override fun getExpiration(): Long =
        delegate.expiration

    override fun getHeaderField(pos: Int): String? =
        delegate.getHeaderField(pos)

    override fun getHeaderField(key: String?): String? =
        delegate.getHeaderField(key)

    override fun getHeaderFieldDate(field: String?, defaultValue: Long): Long =
        delegate.getHeaderFieldDate(field, defaultValue)

    override fun getHeaderFieldInt(field: String?, defaultValue: Int): Int =
        delegate.getHeaderFieldInt(field, defaultValue)

    override fun getHeaderFieldKey(position: Int): String? =
        delegate.getHeaderFieldKey(position)

    override fun getHeaderFieldLong(name: String?, Default: Long): Long =
        delegate.getHeaderFieldLong(name, Default)

    override fun getHeaderFields(): MutableMap<String, MutableList<String>> =
        delegate.headerFields

    override fun getHostnameVerifier(): HostnameVerifier =
        delegate.hostnameVerifier

    override fun getIfModifiedSince(): Long =
        delegate.ifModifiedSince

    /**
     * Only a wrapped stream is cached. When either header is missing, the delegate's stream is
     * returned without caching, so a later call asks the delegate again and may wrap it then if
     * the headers have been set in between.
     */
    override fun getInputStream(): InputStream {
        trackingStream?.let { return it }

        val inputStream = delegate.getInputStream()
        // Local copies fix the values at this call, so the close callback reports them even if the
        // headers change afterwards.
        val contentType = this.contentType
        val adType = this.adType
        if (contentType.isNullOrEmpty() || adType == null) return inputStream

        BillingLogger.log(logger, "Debug8", "getInputStream", "Handling stream: ${adType.key} $contentType")
        return TrackingInputStream(inputStream) { data ->
            onStreamClosed(this, "getInputStream", adType, contentType, data)
        }.also {
            trackingStream = it
        }
    }

    override fun getInstanceFollowRedirects(): Boolean =
        delegate.instanceFollowRedirects

    override fun getLastModified(): Long =
        delegate.lastModified

    override fun getLocalCertificates(): Array<Certificate>? =
        delegate.localCertificates

    override fun getLocalPrincipal(): Principal? =
        delegate.localPrincipal

    override fun getOutputStream(): OutputStream =
        delegate.outputStream

    override fun getPeerPrincipal(): Principal =
        delegate.peerPrincipal

    override fun getPermission(): Permission =
        delegate.permission

    override fun getReadTimeout(): Int =
        delegate.readTimeout

    override fun getRequestMethod(): String =
        delegate.requestMethod

    override fun getRequestProperties(): MutableMap<String, MutableList<String>> =
        delegate.requestProperties

    override fun getRequestProperty(field: String?): String? =
        delegate.getRequestProperty(field)

    override fun getResponseCode(): Int =
        delegate.responseCode

    override fun getResponseMessage(): String? =
        delegate.responseMessage

    override fun getSSLSocketFactory(): SSLSocketFactory =
        delegate.sslSocketFactory

    override fun getServerCertificates(): Array<Certificate> =
        delegate.serverCertificates

    override fun getURL(): URL =
        delegate.url

    override fun getUseCaches(): Boolean =
        delegate.useCaches

    override fun setAllowUserInteraction(newValue: Boolean) {
        delegate.allowUserInteraction = newValue
    }

    override fun setChunkedStreamingMode(chunkLength: Int) {
        delegate.setChunkedStreamingMode(chunkLength)
    }

    override fun setConnectTimeout(timeoutMillis: Int) {
        delegate.setConnectTimeout(timeoutMillis)
    }

    override fun setDefaultUseCaches(newValue: Boolean) {
        delegate.setDefaultUseCaches(newValue)
    }

    override fun setDoInput(newValue: Boolean) {
        delegate.doInput = newValue
    }

    override fun setDoOutput(newValue: Boolean) {
        delegate.doOutput = newValue
    }

    override fun setFixedLengthStreamingMode(contentLength: Int) {
        delegate.setFixedLengthStreamingMode(contentLength)
    }

    override fun setFixedLengthStreamingMode(contentLength: Long) {
        delegate.setFixedLengthStreamingMode(contentLength)
    }

    override fun setHostnameVerifier(hv: HostnameVerifier?) {
        delegate.hostnameVerifier = hv
    }

    override fun setIfModifiedSince(newValue: Long) {
        delegate.ifModifiedSince = newValue
    }

    override fun setInstanceFollowRedirects(followRedirects: Boolean) {
        delegate.instanceFollowRedirects = followRedirects
    }

    override fun setReadTimeout(timeoutMillis: Int) {
        delegate.readTimeout = timeoutMillis
    }

    override fun setRequestMethod(method: String?) {
        delegate.requestMethod = method
    }

    /**
     * A null value is recorded too: for the content-type header it clears contentType, and for the
     * ad-type header it sets adType to null.
     */
    override fun setRequestProperty(field: String, newValue: String?) {
        recordHeader(field, newValue)
        delegate.setRequestProperty(field, newValue)
    }

    override fun setSSLSocketFactory(sf: SSLSocketFactory?) {
        delegate.sslSocketFactory = sf
    }

    override fun setUseCaches(newValue: Boolean) {
        delegate.useCaches = newValue
    }

    override fun toString(): String =
        delegate.toString()

    override fun usingProxy(): Boolean =
        delegate.usingProxy()

    private companion object {
        // The response code is read from the delegate when the stream closes, not when it is
        // opened. For example, code 204 passes the buffer on, while 304 or 404 still sends a
        // ResponseEvent but with null data. When no buffer is given, the log line shows a null
        // size.
        fun onStreamClosed(owner: LoggingHttpsConnection, pattern: String, adType: AdType, contentType: String, data: Buffer?) {
            val responseCode = owner.delegate.responseCode
            BillingLogger.log(owner.logger, "Debug8", pattern, "Closing stream: rc=$responseCode size=${data?.buffer?.size}b (${adType.key} $contentType)")
            // The body is passed on only for successful (2xx) responses
            owner.onClosed(
                ResponseEvent(
                    adType,
                    contentType,
                    data?.takeIf { responseCode in 200..<300 }
                )
            )
        }
    }
}
