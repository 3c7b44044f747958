/*
 * Declares the step that fills a creative's folder in the cache with its template page and
 * resources. The factory passes the dependencies to CreativePackageManagerImpl: a free-space check
 * for downloads, downloads and zip extraction for the resources, TemplateCacheLoader for the page,
 * plus the clock, debug events and the folders of FilesManager.
 */
package pellevan.saypromo.manager

import pellevan.saypromo.common.FreeSpaceChecker
import pellevan.saypromo.common.TemplateCacheLoader
import pellevan.saypromo.common.ZipExtractor
import pellevan.saypromo.model.data.AdParamsData
import pellevan.saypromo.model.data.CreativeData
import pellevan.saypromo.model.data.TemplateData
import pellevan.shared.common.TimeDiffer
import pellevan.shared.platform.CurrentDuration

/**
 * Builds a creative's folder in the cache: its template page (index.html) and its resources.
 */
internal interface CreativePackageManager {
    interface Dependencies {
        val currentDuration: CurrentDuration
        val timeDiffer: TimeDiffer
        val freeSpaceChecker: FreeSpaceChecker
        val downloadManager: DownloadManager
        val zipExtractor: ZipExtractor
        val templateCacheLoader: TemplateCacheLoader
        val eventsManager: EventsManager
        val filesManager: FilesManager
    }

    /**
     * It suspends until the folder is built; cleanCache is handed in by the caller.
     */
    suspend fun downloadAndPrepare(
        adParamsData: AdParamsData,
        creativeData: CreativeData,
        templateData: TemplateData,
        cleanCache: Boolean,
    )
}

internal fun CreativePackageManager(dependencies: CreativePackageManager.Dependencies): CreativePackageManager =
    CreativePackageManagerImpl(dependencies)
