package pellevan.saykit.internal

import pellevan.shared.platform.SystemInfo

/**
 * Memory of the device in MiB.
 */
class MemoryInfoImpl(val device: Dependencies) {
    interface Dependencies {
        val systemInfo: SystemInfo
    }

    fun freeMemory(): Int = (device.systemInfo.calculateRam().available / (1024 * 1024)).toInt()
}
