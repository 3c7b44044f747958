/*
 * Exposes the app's internal cache and files directories, both read from the Context once, when
 * the object is created.
 */
package pellevan.saypromo.common

import android.content.Context

import java.io.File

internal interface CacheDirectories {
    interface Dependencies {
        val context: Context
    }

    val internalCache: File
    val internalFiles: File
}

internal fun CacheDirectories(
    dependencies: CacheDirectories.Dependencies
): CacheDirectories {
    return object : CacheDirectories, CacheDirectories.Dependencies by dependencies {
        /**
         * Evaluated at construction, so later reads return the same File without asking the
         * Context again.
         */
        override val internalCache: File = context.cacheDir

        override val internalFiles: File = context.filesDir

        private val externalCache: File? = createExternalCache()

        // External storage may be unavailable; fall back to null
        private fun createExternalCache(): File? {
            // Catching Throwable means any failure from the platform call yields null, not just a
            // null return.
            return try {
                context.externalCacheDir
            } catch (t: Throwable) {
                null
            }
        }
    }
}
