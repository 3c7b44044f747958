package pellevan.saykit.internal

import pellevan.shared.manager.AdvertisingIdManager
import pellevan.shared.manager.DefaultAdvertisingIdManager

/**
 * The shared module's advertising id manager, as SayKit holds it.
 */
internal class AdvertisingIdImpl(
    dependencies: AdvertisingIdManager.Dependencies,
) : AdvertisingIdManager by DefaultAdvertisingIdManager(dependencies)
