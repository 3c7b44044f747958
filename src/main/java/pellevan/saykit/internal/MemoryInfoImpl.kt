/*
 * Reads the device's available RAM through the injected SystemInfo.
 */
package pellevan.saykit.internal

import pellevan.shared.platform.SystemInfo

/**
 * Memory of the device in MiB.
 */
class MemoryInfoImpl(val dependencies: Dependencies) {
    interface Dependencies {
        val systemInfo: SystemInfo
    }

    /**
     * The result is cut to whole MiB: 1,572,864 bytes gives 1.
     */
    fun freeMemory(): Int = (dependencies.systemInfo.calculateRam().available / (1024 * 1024)).toInt()
}
