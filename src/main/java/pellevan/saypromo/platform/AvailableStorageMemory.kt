package pellevan.saypromo.platform

import android.os.StatFs

import pellevan.shared.util.checkIsActive

/**
 * The bytes free for the app on the file system of a path.
 */
interface AvailableStorageMemory {
    suspend fun get(path: String): Long
}

fun AvailableStorageMemory(): AvailableStorageMemory = object : AvailableStorageMemory {
    private fun createStatFs(path: String): StatFs? = try {
        StatFs(path)
    } catch (e: Throwable) {
        null
    }
    override suspend fun get(path: String): Long {
        checkIsActive()
        // StatFs throws for a missing or unreadable path, so that case reports 0 available bytes
        // instead of failing.
        return createStatFs(path)?.availableBytes ?: 0L
    }
}
