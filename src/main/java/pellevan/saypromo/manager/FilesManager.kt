/*
 * Lays out SayPromo's files under saypromo in the app's internal cache. Creatives live in
 * creatives by resource id, with a same-named folder under tmp for building them. Templates live
 * in templates by id. Each template folder's modification time records its last use: touchTemplate
 * sets it and trimTemplatesCache keeps the MAX_TEMPLATES newest folders.
 */
package pellevan.saypromo.manager

import java.io.File
import pellevan.saypromo.common.CacheDirectories

/**
 * SayPromo's files in the app's cache: the creatives by resource id (built in tmp, then moved), and
 * the templates by id, of which the MAX_TEMPLATES used last are kept.
 */
internal interface FilesManager {
    interface Dependencies {
        val cacheDirectories: CacheDirectories
    }

    /**
     * The folder the web player serves creatives from.
     */
    val creativesCacheDirectory: File

    fun getCreativeDirectory(resourceId: String): File

    fun getCreativeTmpDirectory(resourceId: String): File

    fun getCreativeFile(adRequestUid: String): File

    fun clearAllCreatives()

    fun clearCreative(resourceId: String)

    fun getTemplateDir(templateId: String): File

    fun getTemplateIndexFile(templateId: String): File

    /**
     * Marks the template as used now.
     */
    fun touchTemplate(templateId: String)

    fun trimTemplatesCache()

    fun clearTemplatesCache()
}

internal fun FilesManager.getCreativesCacheDirectory(): File = creativesCacheDirectory

private const val MAX_TEMPLATES = 3

internal fun FilesManager(dependencies: FilesManager.Dependencies): FilesManager =
    object : FilesManager, FilesManager.Dependencies by dependencies {
        // tmp, templates and creatives all hang from this root.
        private val root = File(cacheDirectories.internalCache, "saypromo")
        private val tmpDirectory = File(root, "tmp")
        private val templatesDirectory = File(root, "templates")

        // Only the creatives folder is created up front; tmp and templates are left to whoever
        // first writes into them.
        override val creativesCacheDirectory = File(root, "creatives").apply { mkdirs() }

        override fun getCreativeDirectory(resourceId: String) = File(creativesCacheDirectory, resourceId)

        override fun getCreativeTmpDirectory(resourceId: String) = File(tmpDirectory, resourceId)

        // This returns the creative's directory for that id, not a file inside it.
        override fun getCreativeFile(adRequestUid: String) = getCreativeDirectory(adRequestUid)

        override fun clearAllCreatives() {
            // The creatives folder itself stays and only its contents go; tmp is removed as a
            // whole. If listFiles returns null, such as when the folder is missing, nothing is
            // deleted there.
            creativesCacheDirectory.listFiles()?.forEach { it.deleteRecursively() }
            tmpDirectory.deleteRecursively()
        }

        override fun clearCreative(resourceId: String) {
            getCreativeDirectory(resourceId).deleteRecursively()
            // Both the finished folder and the folder it was built in are removed, so no partial
            // copy is left.
            getCreativeTmpDirectory(resourceId).deleteRecursively()
        }

        override fun getTemplateDir(templateId: String) = File(templatesDirectory, templateId)

        override fun getTemplateIndexFile(templateId: String) = File(getTemplateDir(templateId), "index.html")

        override fun touchTemplate(templateId: String) {
            // Only the folder's own time changes; the files in it keep theirs.
            getTemplateDir(templateId).setLastModified(System.currentTimeMillis())
        }

        override fun trimTemplatesCache() {
            // The newest come first, and the first MAX_TEMPLATES are skipped before the rest are
            // deleted. With 5 template folders, the 2 used longest ago are removed; with 3 or
            // fewer, none are.
            templatesDirectory.listFiles()?.sortedByDescending { it.lastModified() }?.drop(MAX_TEMPLATES)?.forEach { it.deleteRecursively() }
        }

        override fun clearTemplatesCache() {
            // Unlike trimming, this removes the templates folder itself.
            templatesDirectory.deleteRecursively()
        }
    }
