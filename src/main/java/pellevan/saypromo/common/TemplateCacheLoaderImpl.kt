/*
 * Prepares a template file at a target path, either by copying it from an on-disk per-template
 * cache or by downloading gzip bytes and decompressing them. prepareTemplateFile chooses the path,
 * and downloadAndDecompress fetches and writes the file. Each stage sends started, finished or
 * failed debug events with elapsed milliseconds. Dependencies are delegated, so downloadManager,
 * filesManager, gzipDecompressor, timeDiffer and currentDuration read as members. Each failure is
 * tracked and then rethrown to the caller.
 */
package pellevan.saypromo.common

import java.io.File
import pellevan.saypromo.model.data.AdParamsData
import pellevan.saypromo.model.data.TemplateData
import pellevan.saypromo.util.asFormattedMessage
import pellevan.shared.util.checkIsActive
import pellevan.shared.util.throwIfCancel

internal class TemplateCacheLoaderImpl(dependencies: TemplateCacheLoader.Dependencies) : TemplateCacheLoader,
    TemplateCacheLoader.Dependencies by dependencies {

    /**
     * Downloads the whole template into memory, decompresses it, then writes the result to file;
     * download and decompression are timed and reported separately.
     */
    private suspend fun downloadAndDecompress(adParams: AdParamsData, template: TemplateData, file: File) {
        val downloadStartedAt = currentDuration.value
        trackDebug(adParams, "download_template_started", details = template.templateUrl.toString(), size = template.size)
        val bytes = try {
            val result = downloadManager.bytes(template.templateUrl)
            trackDebug(
                adParams,
                "download_template_finished",
                details = template.templateUrl.toString(),
                durationMs = timeDiffer.getDiff(downloadStartedAt).inWholeMilliseconds,
                size = template.size,
            )
            result
        } catch (cause: Throwable) {
            // These checks run before the failure event, so if either throws, no
            // download_template_failed event is sent and its exception replaces cause.
            cause.throwIfCancel()
            checkIsActive()
            trackDebug(
                adParams,
                "download_template_failed",
                details = "error: ${cause.asFormattedMessage}, url: ${template.templateUrl}",
                durationMs = timeDiffer.getDiff(downloadStartedAt).inWholeMilliseconds,
                size = template.size,
            )
            throw cause
        }

        val decompressStartedAt = currentDuration.value
        trackDebug(adParams, "ungzip_started")
        try {
            val decompressed = gzipDecompressor.decompressBytes(bytes)
            // parentFile is null for a bare relative name; otherwise the directory must exist
            // before outputStream can open the file.
            file.parentFile?.mkdirs()
            // use closes the stream even if write throws, and the full decompressed array is
            // written in one call.
            file.outputStream().use { output -> output.write(decompressed) }
            trackDebug(
                adParams,
                "ungzip_finished",
                durationMs = timeDiffer.getDiff(decompressStartedAt).inWholeMilliseconds,
            )
        } catch (cause: Throwable) {
            cause.throwIfCancel()
            checkIsActive()
            trackDebug(
                adParams,
                "ungzip_failed",
                details = cause.asFormattedMessage,
                durationMs = timeDiffer.getDiff(decompressStartedAt).inWholeMilliseconds,
            )
            throw cause
        }
    }

    /**
     * Forwards to eventsManager with named arguments; stages that measure no duration or size
     * leave those values null.
     */
    private fun trackDebug(
        adParams: AdParamsData,
        event: String,
        details: String? = null,
        durationMs: Long? = null,
        size: Long? = null,
    ) {
        eventsManager.trackDebug(
            adParams = adParams,
            event = event,
            details = details,
            durationMs = durationMs,
            size = size,
        )
    }

    override suspend fun prepareTemplateFile(
        adParams: AdParamsData,
        template: TemplateData,
        file: File,
        clearCache: Boolean,
    ) {
        checkIsActive()
        val templateId = template.templateId

        // Clearing the cache bypasses it and downloads straight into the target file
        if (clearCache) {
            trackDebug(adParams, "clear_templates_cache")
            filesManager.clearTemplatesCache()
            // With clearCache the result goes straight to file, so the cache is not refilled and
            // touch and trim are skipped.
            downloadAndDecompress(adParams = adParams, template = template, file = file)
            return
        }

        val cachedFile = filesManager.getTemplateIndexFile(templateId)
        // A zero-length index file counts as a miss, for example one left by an interrupted write.
        val needsDownload = !cachedFile.exists() || cachedFile.length() <= 0L
        if (needsDownload) {
            trackDebug(
                adParams,
                "cached_template_missed",
                details = templateId,
            )
            val templateDir = filesManager.getTemplateDir(templateId)
            // Deleting and recreating the directory keeps leftovers from an earlier attempt from
            // mixing with the new download.
            templateDir.deleteRecursively()
            templateDir.mkdirs()
            downloadAndDecompress(adParams, template, cachedFile)
            // Touch runs before trim, so this template is already touched when the cache is
            // trimmed.
            filesManager.touchTemplate(templateId)
            filesManager.trimTemplatesCache()
        } else {
            val copyStartedAt = currentDuration.value
            trackDebug(adParams, "cached_template_copy_started", details = templateId)
            try {
                // The template is touched before copying, so it stays touched even if the copy
                // fails.
                filesManager.touchTemplate(templateId)
                file.parentFile?.mkdirs()
                cachedFile.copyTo(file, overwrite = true)
                trackDebug(
                    adParams,
                    "cached_template_copy_finished",
                    details = templateId,
                    durationMs = timeDiffer.getDiff(copyStartedAt).inWholeMilliseconds,
                )
                // Returning here skips the final copy, which serves only the download branch.
                return
            } catch (cause: Throwable) {
                cause.throwIfCancel()
                checkIsActive()
                trackDebug(
                    adParams,
                    "cached_template_copy_failed",
                    details = "error: ${cause.asFormattedMessage}, templateId: $templateId",
                    durationMs = timeDiffer.getDiff(copyStartedAt).inWholeMilliseconds,
                )
                throw cause
            }
        }
        // Reached only after a cache miss, and copies the freshly downloaded index file to the
        // target path.
        file.parentFile?.mkdirs()
        cachedFile.copyTo(file, overwrite = true)
    }
}
