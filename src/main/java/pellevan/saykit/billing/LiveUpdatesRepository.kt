/*
 * Keeps live-update data in two forms: a cached JSON string in conversions.json under the cache
 * directory, and a response fetched over HTTP. Both paths produce raw text, which is then parsed
 * with Gson. Failures in file access or parsing are reported through the logger, analytics and the
 * error reporter, and the method returns null instead of throwing. File access first waits on the
 * initialization deferred. The logger, gson, config, httpClient and other helpers come from the
 * SayKitComponent by delegation.
 */
package pellevan.saykit.billing

import pellevan.saykit.util.NetworkError
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.CancellationException

internal class LiveUpdatesRepository(
    dependencies: SayKitComponent,
) : LiveUpdatesSource, LiveUpdatesDependencies by dependencies {
    private val conversionsFile: File =
        dependencies.cacheDirectory.directory.resolve("conversions.json")

    suspend fun readData(): LiveUpdatesData? {
        val fromFile = readFromFile()
        // A missing or unreadable file gives null here, before any parsing is tried.
        if (fromFile == null) {
            return null
        }
        logger.debug("[LiveUpdates][Repository][readData]")
        return failsafe("[LiveUpdates][Repository][deserializeData]") {
            // Malformed JSON is reported and comes back as null, not as an exception.
            gson.fromJson<LiveUpdatesData>(fromFile)
        }
    }

    suspend fun writeToFile(data: String) {
        initialization.await()
        failsafe("[LiveUpdates][Repository][writeToFile]") {
            // Creates the cache directory if it is missing, because writeText cannot create parent
            // directories.
            conversionsFile.parentFile?.mkdirs()
            conversionsFile.writeText(data, Charsets.UTF_8)
        }
    }

    suspend fun loadFromNetwork(request: LiveUpdatesRequest): LiveUpdatesResponse? {
        val isDebugModeEnabled = FlagUtils.isEnabled(config.current.runtime.debug)
        // Debug mode always turns gzip off, whatever the request options say.
        val gzipEnabled = if (isDebugModeEnabled) false else request.options.gzipEnabled

        val url = apiConfig.buildPingUrl(
            kind = request.kind,
            gzip = gzipEnabled,
            params = request.options.params,
        )

        logger.debug("[LiveUpdates][Repository][loadResponse] (gzip=$gzipEnabled) url=$url")
        if (isDebugModeEnabled) {
            logger.debug("[LiveUpdates][Repository][loadResponse] request=$request")
        }

        // Cancellation is rethrown; every other failure ends up in the result.
        val result = try {
            Result.success(
                withContext(coroutineContexts.io) {
                    httpClient.gzip(gzipEnabled).getString(
                        url = url,
                        block = {

                        },
                    )
                },
            )
        } catch (error: CancellationException) {
            // kotlinx's CancellationException is a typealias of this java.util.concurrent class.
            // Coroutine cancellation therefore escapes here and is not turned into a failed
            // result.
            throw error
        } catch (error: Throwable) {
            Result.failure(error)
        }

        // Network errors go through the full report path: log, analytics event and error reporter.
        // Any other failure is only logged.
        result.onFailure { error ->
            when (error) {
                is NetworkError -> {
                    reportError(
                        message = "[LiveUpdates][Repository][loadFromNetwork]",
                        error = error,
                    )
                }

                else -> {
                    logger.error(
                        "[LiveUpdates][Repository][loadFromNetwork]",
                        error,
                    )
                }
            }
        }

        // A download that succeeds but does not parse still ends as null, after it has been
        // reported.
        return result.fold(
            onSuccess = { liveUpdates ->
                if (isDebugModeEnabled) {
                    logger.debug("[LiveUpdates][Repository][loadResponse] $liveUpdates")
                } else {
                    logger.debug("[LiveUpdates][Repository][loadResponse] successfully loaded")
                }
                failsafe("[LiveUpdates][Repository][deserializeResponse]") {
                    gson.fromJson<LiveUpdatesResponse>(liveUpdates)
                }
            },
            onFailure = {
                null
            },
        )
    }

    /**
     * Sends the tag as extra and the error's message as extra2 of an sk_exception analytics event.
     */
    fun reportError(message: String, error: Throwable) {
        logger.error(message, error)
        analytics.trackEvent(
            name = "sk_exception",
            extra = message,
            extra2 = error.message,
        )
        errorReporter.report(error)
    }

    /**
     * Catches every Throwable from block, cancellation included, reports it under the given tag
     * and returns null.
     */
    private suspend inline fun <reified T> failsafe(
        message: String,
        block: () -> T,
    ): T? =
        runCatching { block() }.getOrElse { error ->
            reportError(
                message = message,
                error = error,
            )
            null
        }

    suspend fun readFromFile(): String? {
        initialization.await()
        return failsafe(
            message = "[LiveUpdates][Repository][readFromFile]",
        ) {
            when {
                // A missing file yields null with no report. Only read errors are reported.
                conversionsFile.exists() -> conversionsFile.readText(Charsets.UTF_8)
                else -> null
            }
        }
    }
}
