package pellevan.saypromo.common

import pellevan.saypromo.SayPromoThrowable
import pellevan.saypromo.platform.AvailableStorageMemory

/**
 * Runs a download of size bytes only while the file system of path has room for it.
 */
internal interface FreeSpaceChecker {
    interface Dependencies {
        val availableStorageMemory: AvailableStorageMemory
    }

    suspend fun <T> checkAndRun(path: String, size: Long, block: suspend () -> T): T
}

internal fun FreeSpaceChecker(dependencies: FreeSpaceChecker.Dependencies): FreeSpaceChecker =
    object : FreeSpaceChecker, FreeSpaceChecker.Dependencies by dependencies {
        override suspend fun <T> checkAndRun(path: String, size: Long, block: suspend () -> T): T {
            val available = availableStorageMemory.get(path)
            if (available < size) throw SayPromoThrowable.NoSpace("Needs $size bytes, $available free in $path")
            return block()
        }
    }
