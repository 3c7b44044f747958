/*
 * One suspending call that records the memory currently available.
 */
package pellevan.saykit.billing

interface MemoryTracker {
    suspend fun trackAvailableMemory()
}
