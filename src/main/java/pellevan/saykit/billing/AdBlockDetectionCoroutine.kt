/*
 * Runs one timed DNS lookup of the domain against the first configured server and decides whether
 * the answer looks blocked. The response code, records, server address, error name and elapsed
 * milliseconds are written into an AdBlockResult. That result is returned with the resolver type
 * and the verdict inside a TimedValue.
 */
package pellevan.saykit.billing

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pellevan.shared.util.checkIsActive
import pellevan.shared.util.isEmpty
import java.util.Locale
import kotlin.time.Duration.Companion.seconds
import kotlin.time.TimeSource
import kotlin.time.TimedValue

class AdBlockDetectionCoroutine(
    private val detector: AdBlockDetector,
    private val domain: String
) {
    suspend fun invokeSuspend(): TimedValue<DetectionOutcome> {
        val result = AdBlockReport.AdBlockResult()
        val mark = TimeSource.Monotonic.markNow()
        val resolverType = DnsResolverType.CustomDns
        val outcome = try {
            // Only the first configured server is queried; with none, the thrown error is caught
            // below and the outcome is false.
            val serverAddr = detector.services.dnsSettings.servers.firstOrNull()
                ?: throw IllegalStateException("Can't get dns server address ($domain)")
            result.serverAddress = serverAddr
            
            detector.services.logger.d("AdBlockDetector", "checkAdBlock", "Sending dns request to $serverAddr ($domain)")
            val resp = withContext(Dispatchers.IO) {
                // The query runs on the IO dispatcher, with a 60-second duration passed to
                // queryDns.
                queryDns(60.seconds, detector.services.dnsClient, domain, serverAddr)
            }
            detector.services.logger.d("AdBlockDetector", "checkAdBlock", "Dns response: ($resp) ($domain)")
            
            result.resultCode = resp.code.value
            result.dnsRecords = resp.records.map { r -> 
                AdBlockReport.AdBlockResult.DnsRecord(r.type, r.data)
            }
            
            when (resp.code) {
                DnsResponseCode.NoError -> {
                    // Record types: 1 = A, 28 = AAAA
                    val ip = resp.records.find { it.type == 1 }?.data
                        ?: resp.records.find { it.type == 28 }?.data
                    if (ip != null) {
                        if (!ip.isEmpty() && !ip.isBlank()) {
                            detector.blacklistedAddresses.contains(ip.trim().lowercase(Locale.US))
                        } else {
                            true
                        }
                    } else {
                        true
                    }
                }
                DnsResponseCode.NameError,
                DnsResponseCode.Refused -> true
                else -> false
            }
        } catch (t: Throwable) {
            // A cancelled caller stops here; a failed query is reported below.
            checkIsActive()
            detector.services.logger.w("AdBlockDetector", "checkAdBlock", "Remote dns request failed ($domain)", t)
            detector.services.dnsErrorReporter.report(resolverType, t)
            result.error = t.javaClass.simpleName
            false
        }
        // The duration also covers failed lookups, because the mark is read after the try.
        val duration = mark.elapsedNow()
        result.durationMs = duration.inWholeMilliseconds
        return TimedValue(DetectionOutcome(resolverType, outcome, result), duration)
    }
}
