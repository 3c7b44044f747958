/*
 * Downloads a creative's resource archive and prepares its HTML template in parallel inside a
 * per-resource temporary directory, then moves that directory into the final creative directory.
 * downloadAndPrepare resets the temporary directory and runs prepareTemplate and downloadResources
 * as sibling coroutines, so the move happens only after both finish. Each step runs its work
 * through the free-space checker and reports started, finished or failed debug events with the
 * elapsed time. On failure, the temporary and final directories are both deleted and the error is
 * passed to mapNoSpaceIfNeeded.
 */
package pellevan.saypromo.manager

import java.io.File

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

import pellevan.saypromo.common.FreeSpaceChecker
import pellevan.saypromo.common.TemplateCacheLoader
import pellevan.saypromo.common.ZipExtractor
import pellevan.saypromo.model.data.AdParamsData
import pellevan.saypromo.model.data.CreativeData
import pellevan.saypromo.model.data.TemplateData
import pellevan.saypromo.util.asFormattedMessage
import pellevan.saypromo.util.mapNoSpaceIfNeeded
import pellevan.shared.common.TimeDiffer
import pellevan.shared.platform.CurrentDuration
import pellevan.shared.util.checkIsActive
import pellevan.shared.util.throwIfCancel

/**
 * Delegating to dependencies lets members such as currentDuration, downloadManager and
 * filesManager be used directly.
 */
internal class CreativePackageManagerImpl(
    dependencies: CreativePackageManager.Dependencies
) : CreativePackageManager, CreativePackageManager.Dependencies by dependencies {

    private suspend fun downloadResources(
        adParams: AdParamsData,
        creativesCacheDir: File,
        creative: CreativeData,
        targetDir: File
    ) {
        val started = currentDuration.value
        trackDebug(adParams, "download_resource_started", creative.resourceUrl.toString(), size = creative.size)
        try {
            freeSpaceChecker.checkAndRun(creativesCacheDir.path, creative.size) {
                // use closes the downloaded source after extraction, including when extraction
                // throws.
                downloadManager.source(creative.resourceUrl).use {
                    // Only entries under the "resources" folder are extracted, without that prefix.
                    zipExtractor.extract(it, targetDir) { entryName ->
                        if (entryName.startsWith("resources${File.separator}")) {
                            // For example, an entry "resources/img/a.png" is written as
                            // "img/a.png" under targetDir.
                            entryName.removePrefix("resources${File.separator}")
                        } else {
                            // Returning null leaves this entry out of the extraction.
                            null
                        }
                    }
                }
            }
            trackDebug(adParams, "download_resource_finished", creative.resourceUrl.toString(), duration = timeDiffer.getDiff(started).inWholeMilliseconds, size = creative.size)
        } catch (e: Throwable) {
            // These checks run before the failure is tracked, so a cancelled coroutine can leave
            // without reporting download_resource_failed.
            e.throwIfCancel()
            checkIsActive()
            trackDebug(
                adParams, "download_resource_failed", "error: ${e.asFormattedMessage}, url: ${creative.resourceUrl}",
                duration = timeDiffer.getDiff(started).inWholeMilliseconds, size = creative.size
            )
            // Rethrowing lets the enclosing coroutineScope in downloadAndPrepare see the failure
            // and cancel the template step.
            throw e
        }
    }

    private fun moveTmpToFinalDir(tmpDir: File, targetDir: File) {
        // The target is cleared first so the rename can take its place and no stale files remain.
        targetDir.deleteRecursively()

        // If renameTo fails, the tree is copied with overwrite enabled and the temporary copy is
        // removed.
        if (!tmpDir.renameTo(targetDir)) {
            tmpDir.copyRecursively(targetDir, true)
            tmpDir.deleteRecursively()
        }
    }

    private suspend fun prepareTemplate(
        adParams: AdParamsData,
        creativesCacheDir: File,
        template: TemplateData,
        tmpTargetFile: File,
        cleanCache: Boolean
    ) {
        val started = currentDuration.value
        trackDebug(adParams, "prepare_template_started", template.templateId)
        try {
            freeSpaceChecker.checkAndRun(creativesCacheDir.path, template.size) {
                templateCacheLoader.prepareTemplateFile(adParams, template, tmpTargetFile, cleanCache)
            }
            trackDebug(adParams, "prepare_template_finished", template.templateId, duration = timeDiffer.getDiff(started).inWholeMilliseconds)
        } catch (e: Throwable) {
            // This follows the same order as downloadResources, with cancellation checks before
            // failure tracking and a rethrow afterwards.
            e.throwIfCancel()
            checkIsActive()
            trackDebug(adParams, "prepare_template_failed", "error: ${e.asFormattedMessage}, templateId: ${template.templateId}", duration = timeDiffer.getDiff(started).inWholeMilliseconds)
            throw e
        }
    }

    private fun trackDebug(adParams: AdParamsData, type: String, message: String? = null, duration: Long? = null, size: Long? = null) {
        eventsManager.trackDebug(adParams, type, message, duration, size)
    }

    override suspend fun downloadAndPrepare(adParams: AdParamsData, creative: CreativeData, template: TemplateData, cleanCache: Boolean) {
        val resourceId = creative.resourceId
        val tmpDir = filesManager.getCreativeTmpDirectory(resourceId)
        // The template is written as index.html at the temporary root, next to a resources folder,
        // so the final directory keeps the same layout.
        val tmpTargetFile = File(tmpDir, "index.html")
        val tmpResourcesDir = File(tmpDir, "resources")

        // Deleting the directory first removes leftovers from an earlier attempt before the new
        // download starts.
        tmpDir.deleteRecursively()
        tmpDir.mkdirs()

        tmpResourcesDir.mkdirs()

        val targetDir = filesManager.getCreativeDirectory(resourceId)
        val creativesCacheDir = filesManager.getCreativesCacheDirectory()

        val started = currentDuration.value
        trackDebug(adParams, "download_started")
        try {
            // coroutineScope waits for both children. A failure in either child cancels the other
            // and is rethrown here.
            coroutineScope {
                launch {
                    prepareTemplate(adParams, creativesCacheDir, template, tmpTargetFile, cleanCache)
                }
                launch {
                    // The free-space check runs against creativesCacheDir's path, while the
                    // archive is extracted into tmpResourcesDir.
                    downloadResources(adParams, creativesCacheDir, creative, tmpResourcesDir)
                }
            }

            // This runs only after both the template and the resources are complete.
            moveTmpToFinalDir(tmpDir, targetDir)

            trackDebug(adParams, "download_finished", duration = timeDiffer.getDiff(started).inWholeMilliseconds)
        } catch (e: Throwable) {
            e.throwIfCancel()
            checkIsActive()
            trackDebug(adParams, "download_failed", e.asFormattedMessage, duration = timeDiffer.getDiff(started).inWholeMilliseconds)
            tmpDir.deleteRecursively()
            // The target is deleted too, because moveTmpToFinalDir may fail after it has already
            // cleared or partly filled the target.
            targetDir.deleteRecursively()
            mapNoSpaceIfNeeded(e)
        }
    }
}
