/*
 * Resolves a host through the system DNS resolver, decides whether the answer looks blocked, and
 * times the whole attempt. The report is created outside the timed block so that the success and
 * failure branches can both fill it. The elapsed milliseconds are written to it after timing ends.
 */
package pellevan.saykit.billing

import java.util.Locale
import kotlin.time.TimedValue
import kotlin.time.measureTimedValue
import pellevan.shared.util.isEmpty

class AdBlockCheck(
    private val detector: AdBlockDetector,
    private val host: String
) {
    // region Public methods

    suspend fun check(): TimedValue<DetectionOutcome> {
        val report = AdBlockReport.DetectionReport()
        return measureTimedValue {
            val dnsType = DnsResolverType.SystemDns
            runCatching {
                Logger.log(detector.deps.logger, "AdBlockDetector", "checkAdBlock", "Performing system dns request ($host)")
                val address: String? = detector.deps.systemDnsResolver
                    .resolve(host).hostAddress.also {
                        Logger.log(detector.deps.logger, "AdBlockDetector", "checkAdBlock", "System dns result: $it ($host)")
                        report.address = it
                    }

                // An empty or blank answer counts as blocked, as does a known blocking address
                val isBlocked = address
                    ?.let { it.isEmpty() || it.isBlank() || it.trim().lowercase(Locale.US) in detector.blockedHosts }
                    ?: false
                // A null hostAddress falls through to false. Listed addresses are compared trimmed
                // and lowercased, so " AB " is checked as "ab".
                DetectionOutcome(dnsType, isBlocked, report)
            }.getOrElse { throwable ->
                Logger.logException(detector.deps.logger, "AdBlockDetector", "checkAdBlock", "System dns request failed ($host)", throwable)
                // Any resolver or logging failure is passed to the DNS error handler and ends as a
                // not-blocked outcome. The report records only the exception's simple class name.
                detector.deps.errorHandlerFactory.dnsError(DnsResolverType.SystemDns, throwable)
                report.failure = throwable.javaClass.simpleName
                DetectionOutcome(dnsType, false, report)
            }
        }.also {
            // The duration covers resolution, logging and any error handling, truncated to whole
            // milliseconds.
            report.duration = it.duration.inWholeMilliseconds
        }
    }

    // endregion
}
