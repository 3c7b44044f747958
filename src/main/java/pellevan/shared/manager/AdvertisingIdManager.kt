package pellevan.shared.manager

import pellevan.shared.platform.AdvertisingClient

/**
 * The advertising id of the device.
 */
interface AdvertisingIdManager {
    interface Dependencies {
        val advertisingClient: AdvertisingClient
    }

    /**
     * Loads the id once; later calls return the same value.
     */
    suspend fun getOrLoad(): String

    /**
     * The loaded id, or the zero id while none is loaded.
     */
    val value: String
}
