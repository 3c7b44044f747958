/*
 * Performs a GET through OkHttp's blocking execute inside a cancellable coroutine and returns the
 * body source of a 2xx answer. Any throwable from executing becomes NoInternet unless the
 * coroutine was already cancelled, and a non-2xx code closes the response and becomes Server.
 * Cancelling the coroutine, or completing its job, cancels the underlying call.
 */
package pellevan.saypromo.platform

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.Job
import kotlinx.coroutines.suspendCancellableCoroutine

import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okio.BufferedSource

import pellevan.saypromo.SayPromoThrowable
import pellevan.saypromo.util.getAsFormattedMessage
import pellevan.shared.util.checkIsActive

/**
 * GETs a URL: the body of a 2xx answer, which the caller closes.
 */
interface NetworkClient {
    interface Dependencies {
        val okHttpClient: OkHttpClient
    }

    suspend fun load(url: HttpUrl): BufferedSource
}

fun NetworkClient(dependencies: NetworkClient.Dependencies): NetworkClient = object : NetworkClient, NetworkClient.Dependencies by dependencies {
    private suspend fun execute(request: Request): Response {
        return suspendCancellableCoroutine {
            val call = okHttpClient.newCall(request)
            // The block runs on the calling thread, so execute below blocks it; cancelling the
            // call from these handlers is what unblocks it when the job ends or the coroutine is
            // cancelled.
            val completionHandle = it.context[Job]?.invokeOnCompletion { _ ->
                call.cancel()
            }
            it.invokeOnCancellation { _ ->
                call.cancel()
            }
            try {
                it.resume(call.execute())
            } catch (e: Throwable) {
                // A cancelled coroutine already ends with its cancellation, so the error from the
                // cancelled call is not reported as NoInternet.
                if (!it.isCancelled) {
                    it.resumeWithException(SayPromoThrowable.NoInternet("url: ${request.url}, error: ${e.getAsFormattedMessage()}", e))
                }
            }
            // The call has ended: the job no longer needs to cancel it.
            completionHandle?.dispose()
        }
    }

    override suspend fun load(url: HttpUrl): BufferedSource {
        checkIsActive()
        val request = Request.Builder()
            .get()
            .url(url)
            .build()

        val response = execute(request)
        val body = response.body

        // Only codes 200 through 299 hand back a body; for example, 204 returns its body's source,
        // while 304 takes the error branch.
        if (response.code in 200..299) {
            return body!!.source()
        } else {
            // A failure while closing is swallowed, so the caller sees the Server error with the
            // code and message.
            try {
                response.close()
            } catch (_: Throwable) {
                // Ignore
            }
            throw SayPromoThrowable.Server("Code: ${response.code}, message: ${response.message}")
        }
    }
}
