/*
 * Declares the step that writes a creative's template page into a given file. The factory passes
 * every dependency to TemplateCacheLoaderImpl: the clock and time differ for timing, downloads
 * with gzip decompression for fetching, EventsManager for debug events, and FilesManager for the
 * templates cache.
 */
package pellevan.saypromo.common

import java.io.File
import pellevan.saypromo.manager.DownloadManager
import pellevan.saypromo.manager.EventsManager
import pellevan.saypromo.manager.FilesManager
import pellevan.saypromo.model.data.AdParamsData
import pellevan.saypromo.model.data.TemplateData
import pellevan.shared.common.TimeDiffer
import pellevan.shared.platform.CurrentDuration

/**
 * Writes a creative's template page, from the cache of templates by id or from its download.
 */
internal interface TemplateCacheLoader {
    interface Dependencies {
        val currentDuration: CurrentDuration
        val timeDiffer: TimeDiffer
        val downloadManager: DownloadManager
        val gzipDecompressor: GzipDecompressor
        val eventsManager: EventsManager
        val filesManager: FilesManager
    }

    /**
     * It suspends, so callers run it inside a coroutine; clearCache is handed through from the
     * caller.
     */
    suspend fun prepareTemplateFile(adParams: AdParamsData, template: TemplateData, file: File, clearCache: Boolean)
}

internal fun TemplateCacheLoader(dependencies: TemplateCacheLoader.Dependencies): TemplateCacheLoader =
    TemplateCacheLoaderImpl(dependencies)
