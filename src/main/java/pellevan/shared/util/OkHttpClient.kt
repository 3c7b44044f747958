package pellevan.shared.util

import java.util.concurrent.TimeUnit
import kotlin.time.Duration
import okhttp3.OkHttpClient

/**
 * One timeout for connecting, reading and writing.
 */
fun OkHttpClient.Builder.timeouts(timeout: Duration): OkHttpClient.Builder = apply {
    connectTimeout(timeout.inWholeMilliseconds, TimeUnit.MILLISECONDS)
    readTimeout(timeout.inWholeMilliseconds, TimeUnit.MILLISECONDS)
    writeTimeout(timeout.inWholeMilliseconds, TimeUnit.MILLISECONDS)
}
