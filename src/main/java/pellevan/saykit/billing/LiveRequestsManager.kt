/*
 * Batches named requests to a live server and routes each reply back to the callback that asked
 * for it. Requests wait in pendingRequests. runFlushLoop drains that queue at a fixed interval,
 * and only one loop runs at a time because of the isFlushing flag. Each pass works in four steps.
 * It takes a snapshot of the queue, builds one JSON body with device and app fields, POSTs it over
 * OkHttp, and parses the "responses" array. Matched requests get onSuccess, and every other
 * request in the batch gets onError.
 */
package pellevan.saykit.billing

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import pellevan.saykit.SayKitRequestLiveServerCallback
import pellevan.saykit.internal.AppServices
import pellevan.saykit.util.NetworkError

internal class LiveRequestsManager(
    val deps: LiveRequestsDependencies
) : LiveRequestsApi, LiveRequestsDependencies by deps {
    /**
     * Set while a flush loop is running, so a second call to runFlushLoop returns at once instead
     * of starting a parallel loop.
     */
    var isFlushing = false
    /**
     * Requests waiting for the next send. sendPendingRequests takes all of them at once and clears
     * the list.
     */
    val pendingRequests: MutableList<LiveServerRequest> = mutableListOf()

    override suspend fun request(name: String, json: String?, callback: SayKitRequestLiveServerCallback?) {
        LiveRequestAction(name, json, callback).run()
    }

    /**
     * Sends at once, then paces each later send from the start of the previous one. For example,
     * with a 5 s interval and a 2 s send, it waits 3 s. If a send takes 6 s, the wait is negative
     * and the next check happens at once. The loop stops when the queue is empty after the wait.
     */
    suspend fun runFlushLoop() {
        if (isFlushing) {
            return
        } else {
            isFlushing = true
        }

        // With nothing queued the loop never starts, so no empty batch is posted.
        if (pendingRequests.size <= 0) {
            isFlushing = false
            return
        }

        // The flag is cleared however the loop ends, a cancellation or a failure included.
        try {
            var cycleStartTime = currentDuration.value
            sendPendingRequests()

            while (true) {
                val computeSpentTime = timeDiffer.getDiff(cycleStartTime)
                val waitTime = LoopDelayConstants.flushInterval - computeSpentTime
                if (waitTime.isPositive()) {
                    delay(waitTime)
                }

                if (pendingRequests.size <= 0) {
                    isFlushing = false
                    return
                }

                cycleStartTime = currentDuration.value
                sendPendingRequests()
            }
        } finally {
            isFlushing = false
        }
    }

    suspend fun sendPendingRequests() {
        // The batch is copied before clearing, so requests queued while this send is suspended go
        // into the next batch instead of being lost.
        val requests = pendingRequests.toMutableList()
        pendingRequests.clear()

        val payload = buildRequestBody(requests)
        // The full outgoing body is tracked as an analytics event before the network call.
        analytics.track(name = "sk_live_request", strParam1 = payload)

        val url = HttpUrl.Builder()
            .scheme("https")
            .host("service.example")
            .addPathSegment("live")
            .addPathSegment("request")
            .build()
        // A null result stands for any failure: transport error, a non-2xx status or an unexpected
        // exception. In that case the whole batch gets onError.
        val response: String? = postRequest(url = url, payload)

        if (response != null) {
            analytics.track(name = "sk_live_response", strParam1 = response)
            val deserializationResult: Map<String, String> = parseResponses(response)

            // Responses are matched to requests by name. Each matched request is removed so it is
            // not also given onError. Duplicate names collapse to one map key, so only the first
            // such request gets onSuccess.
            deserializationResult.forEach { response ->
                val requestIndex: Int = requests.indexOfFirst { it.name == response.key }
                // A response to no request of this batch is skipped.
                if (requestIndex < 0) return@forEach
                val request: LiveServerRequest = requests.removeAt(requestIndex)
                notifySuccess(request.callback, response.value)
            }

            // Requests left in the batch had no matching response and are told of failure.
            requests.forEach { request ->
                notifyError(request.callback)
            }

        } else {
            requests.forEach { request ->
                notifyError(request.callback)
            }
        }
    }

    /**
     * Adapts OkHttp's callback-based enqueue to a suspending call through a CompletableDeferred.
     * It returns the body text on 2xx, an empty string if there is no body, and null otherwise.
     * Cancellation is rethrown, and every other throwable is logged and turned into null.
     */
    suspend fun postRequest(url: HttpUrl, json: String): String? {
        return try {
            withContext(coroutineContexts.ioDispatcher.value) {
                val mediaType: MediaType = "application/json; charset=utf-8".toMediaType()
                val requestBody: RequestBody = json.toRequestBody(mediaType)

                val httpRequest: Request = Request.Builder()
                    .post(requestBody)
                    .url(url)
                    .build()

                val client: OkHttpClient = AppServices.httpClient

                val completable = CompletableDeferred<String?>()
                // Links cancellation or failure to the deferred. When this job ends exceptionally,
                // the pending deferred is cancelled or failed with the same cause.
                val job: CompletableJob = Job()

                val callback: Callback = object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        logError("[LiveRequestsManager][makePostRequest] url=$url, json=$json", e)
                        completable.complete(null)
                    }

                    override fun onResponse(call: Call, response: Response) {
                        if (response.isSuccessful) {
                            // OkHttp's string() reads the whole body and closes it.
                            val result: String = response.body?.string() ?: ""
                            completable.complete(result)
                        } else {
                            val e = NetworkError(response.code)
                            // Failed responses are closed without reading the body, to release the
                            // connection.
                            response.close()
                            logError("[LiveRequestsManager][makePostRequest] url=$url, json=$json", e)
                            completable.complete(null)
                        }
                    }
                }

                job.invokeOnCompletion { error ->
                    when (error) {
                        null -> {
                            // finished normally, nothing to propagate
                        }
                        is CancellationException -> {
                            if (completable.isActive) {
                                completable.cancel(error)
                            }
                        }
                        else -> {
                            if (completable.isActive) {
                                completable.completeExceptionally(error)
                            }
                        }
                    }
                }

                // Once the deferred settles for any reason, the job is cancelled so the link is
                // dropped.
                completable.invokeOnCompletion { error ->
                    job.cancel()
                }

                try {
                    client.newCall(httpRequest).enqueue(callback)
                    completable.await()
                } catch (error: Throwable) {
                    // If awaiting is interrupted, for example by cancellation, the job carries the
                    // error to the deferred before it is rethrown.
                    job.completeExceptionally(error)
                    throw error
                }
            }
        } catch (cause: CancellationException) {
            throw cause
        } catch (error: Throwable) {
            logError("[LiveRequestsManager][makePostRequest] url=$url, json=$json", error)
            null
        }
    }

    /**
     * Callbacks run on the IO dispatcher. A throwing callback is logged and swallowed, so the
     * remaining requests in the batch are still notified.
     */
    suspend fun notifySuccess(callback: SayKitRequestLiveServerCallback, json: String) {
        runCatching {
            withContext(coroutineContexts.ioDispatcher.value) {
                callback.onSuccess(json)
            }
        }.onFailure { error ->
            logError("[LiveRequestsManager][onSuccess] json=$json", error)
        }
    }

    suspend fun notifyError(callback: SayKitRequestLiveServerCallback) {
        runCatching {
            withContext(coroutineContexts.ioDispatcher.value) {
                callback.onError()
            }
        }.onFailure { error ->
            logError("[LiveRequestsManager][onError]", error)
        }
    }

    /**
     * Builds one object of app, device and time fields plus a "requests" array with one entry per
     * queued request. client_time and edid are added only when they have a value.
     */
    fun buildRequestBody(list: List<LiveServerRequest>): String {
        val json = JsonObject()
        json.addProperty("app_key", AppServices.initializer.config?.appKey)
        json.addProperty("device_name", AppServices.deviceInfo.model)
        json.addProperty("idfa", AppServices.advertisingId.value)
        json.addProperty("idfv", AppServices.deviceId.value)
        json.addProperty("install_ts", appInfo.firstInstallTime.inWholeSeconds)
        json.addProperty("saykit", AppServices.sdkInfo.sdkVersionCode)
        json.addProperty("segment", RemoteConfigManager.config.runtime.segment)
        json.addProperty("ts", currentDuration.value.inWholeSeconds)
        json.addProperty("v", 1)
        json.addProperty("version", appInfo.version.name)

        currentDateTime.getValueWithTimezone()?.let {
            json.addProperty("client_time", it)
        }

        AppServices.experimentDeviceId.value?.let {
            json.addProperty("edid", it)
        }

        // The second map is used only for its side effect of adding each object to the array.
        val liveStateRequests = JsonArray().also {
            list
                .map { liveInfoRequest -> liveInfoRequest.toJsonObject() }
                .map { liveStateRequest -> it.add(liveStateRequest) }
        }
        json.add("requests", liveStateRequests)

        return json.toString()
    }

    /**
     * Expects {"responses":[{"request":name,"response":value}]}. The value is kept as JSON text,
     * so a string "ok" arrives as "\"ok\"". A later entry with the same name overwrites an earlier
     * one. On a parse error the entries read so far are returned.
     */
    fun parseResponses(json: String): Map<String, String> {
        val list: MutableMap<String, String> = mutableMapOf()
        try {
            val responses = JsonParser.parseString(json).asJsonObject.get("responses").asJsonArray
            responses.forEach { responseElement ->
                val responseObject = responseElement.asJsonObject
                // An entry missing "request" or "response" throws here and ends parsing at that
                // point.
                list[responseObject.get("request").asString] = responseObject.get("response").toString()
            }

        } catch (error: Throwable) {
            logError("[LiveRequestsManager][deserializeResponse] json=$json", error)
        }

        return list
    }

    /**
     * Produces {"request":name,"data":...} for one queued request.
     */
    private fun LiveServerRequest.toJsonObject(): JsonObject {
        val result = JsonObject()
        result.addProperty("request", name)
        // data is omitted when null.
        data?.let {
            result.addProperty("data", it)
        }

        return result
    }

    /**
     * Every error is tracked as an analytics event with its message.
     */
    fun logError(message: String, error: Throwable) {
        analytics.track(name = "sk_exception", strParam1 = message, strParam2 = error.message)
        // Only NetworkError reaches crashlytics. Other errors are tracked as events only.
        if (error is NetworkError) {
            crashlytics.recordException(error)
        }
    }
}
