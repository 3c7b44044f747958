package pellevan.saykit.billing

import pellevan.saykit.internal.StorageImpl
import pellevan.shared.platform.CurrentDuration

/**
 * What the consent state (ConsentStateImpl) is built from: the log, the storage that keeps the
 * consent's timestamp, and the clock.
 */
interface ConsentSource {
    val logger: Logger
    val storage: StorageImpl
    val currentDuration: CurrentDuration
}
