package pellevan.saykit.billing

import pellevan.saykit.internal.StorageImpl

/**
 * What the events filter reads besides the remote config: the log and the track level override
 * in storage.
 */
interface EventFilterServices {
    val logger: Logger
    val storage: StorageImpl
}
