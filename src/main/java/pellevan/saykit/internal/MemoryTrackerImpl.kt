package pellevan.saykit.internal

import pellevan.saykit.billing.Analytics
import pellevan.saykit.billing.MemoryTracker

/**
 * Sends the device's available and total memory (MiB) as an event.
 */
class MemoryTrackerImpl(private val memoryInfo: MemoryInfoImpl, private val analytics: Analytics) : MemoryTracker {
    override suspend fun trackAvailableMemory() {
        val total = memoryInfo.dependencies.systemInfo.calculateRam().total / (1024 * 1024)
        analytics.track("sk_available_memory", param1 = memoryInfo.freeMemory(), param2 = total.toInt())
    }
}
