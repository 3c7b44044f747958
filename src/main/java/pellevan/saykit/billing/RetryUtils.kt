/*
 * Builds JSON request strings for ad bids and retries suspend actions with a clamped backoff. Both
 * buildRequest overloads and fillJsonArray pass an AdInfo2, plus optional AdCandidate data, to
 * BidJsonMapper.buildBid and then let adInfo.ad serialize the bid. toJsonArray turns a list into
 * bid entries with every optional field empty.
 */
package pellevan.saykit.billing

import com.google.gson.JsonArray
import kotlinx.coroutines.delay
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

object RetryUtils {

    val initialAttempt: Int = 0

    val minDelay: Duration = (1).toDuration(DurationUnit.SECONDS)

    val maxDelay: Duration = (5).toDuration(DurationUnit.SECONDS)

    /**
     * Reads adInfo from the candidate itself and leaves the load, trace, error-code and retry
     * fields unset.
     */
    fun buildRequest(
        candidate: AdCandidate,
        storeOk: Boolean = false,
        error: Boolean = false,
        tos: List<*>? = null,
    ): String = serializeRequest(
        adInfo = candidate.adInfo,
        candidate = candidate,
        storeOk = storeOk,
        error = error,
        tos = tos,
    )

    /**
     * Takes adInfo on its own, so a request can be built with no candidate; redirects and
     * dspAttempts always stay null here.
     */
    fun buildRequest(
        adInfo: AdInfo2,
        candidate: AdCandidate? = null,
        storeOk: Boolean = false,
        error: Boolean = false,
        loadSentToSigner: Boolean = false,
        tos: List<*>? = null,
        traceLocal: ArrayList<*>? = null,
        loads: AdLoadInfo? = null,
        errorCode: Int? = null,
        retriesCount: Int? = null,
    ): String = serializeRequest(
        adInfo = adInfo,
        candidate = candidate,
        storeOk = storeOk,
        error = error,
        loadSentToSigner = loadSentToSigner,
        tos = tos,
        traceLocal = traceLocal,
        loads = loads,
        errorCode = errorCode,
        retriesCount = retriesCount,
    )

    fun toJsonArray(list: List<AdInfo2>?): JsonArray? {
        // A null or empty list yields null, not an empty JsonArray.
        if (list.isNullOrEmpty()) return null
        val array = JsonArray()
        fillJsonArray(list, array)
        return array
    }

    fun serializeRequest(
        adInfo: AdInfo2,
        candidate: AdCandidate? = null,
        storeOk: Boolean = false,
        error: Boolean = false,
        loadSentToSigner: Boolean = false,
        tos: List<*>? = null,
        traceLocal: List<*>? = null,
        loads: AdLoadInfo? = null,
        errorCode: Int? = null,
        retriesCount: Int? = null,
        redirects: Int? = null,
        dspAttempts: Int? = null,
    ): String {
        // Without a candidate, price is null and isBlock and burl are false.
        val bid = BidJsonMapper.buildBid(
            ya1 = adInfo,
            price = candidate?.price,
            isBlock = candidate?.isBlock ?: false,
            burl = candidate?.burl ?: false,
            storeOk = storeOk,
            error = error,
            tos = tos,
            traceLocal = traceLocal,
            loads = loads,
            errorCode = errorCode,
            retriesCount = retriesCount,
            redirects = redirects,
            dspAttempts = dspAttempts,
            loadSentToSigner = loadSentToSigner,
        )
        // The bid goes through the ad's own toJson, and the resulting JSON element is returned as
        // a string.
        return adInfo.ad.toJson(bid).toString()
    }

    // Repeats the action until it returns true, waiting between attempts with a growing delay clamped to [minDelay, maxDelay] seconds.
    suspend fun retryWithBackoff(
        maxDelay: Double,
        minDelay: Double,
        action: suspend () -> Boolean,
    ) {
        // The maxDelay and minDelay here are the Double parameters, which shadow the object's
        // Duration properties. With minDelay 1 and maxDelay 5, attempts 2, 4, 8, 16 and 32 give
        // raw times 0.25, 0.75, 1.75, 3.75 and 7.75, so the waits are 1, 1, 1.75, 3.75 and 5
        // seconds, then 5 on every later round.
        var attempt = 2
        // The action runs once before any wait, and the loop ends the first time it returns true;
        // an exception from the action ends the loop and reaches the caller.
        while (!action.invoke() == true) {
            val time = 0.5 * (attempt - 1) / 2.0
            val delayTime = minOf(maxDelay, maxOf(minDelay, time)).toDuration(DurationUnit.SECONDS)
            // Doubling stops once the raw time reaches maxDelay, so attempt cannot overflow Int
            // however many rounds pass.
            if (time < maxDelay) {
                attempt = attempt shl 1
            }
            // delay suspends without blocking a thread, and cancelling the coroutine here throws
            // CancellationException and ends the retries.
            delay(delayTime)
        }
    }

    private fun fillJsonArray(list: List<AdInfo2>, array: JsonArray) {
        for (adInfo in list) {
            // Each entry gets a bid with no candidate data and every optional field empty, added
            // in list order.
            val loss = BidJsonMapper.buildBid(
                ya1 = adInfo,
                price = null,
                isBlock = false,
                burl = false,
                storeOk = false,
                error = false,
                tos = null,
                traceLocal = null,
                loads = null,
                errorCode = null,
                retriesCount = null,
                redirects = null,
                dspAttempts = null,
                loadSentToSigner = false,
            )
            array.add(adInfo.ad.toJson(loss))
        }
    }
}
