package pellevan.saypromo.platform

import android.os.StatFs

import pellevan.shared.util.checkIsActive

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
