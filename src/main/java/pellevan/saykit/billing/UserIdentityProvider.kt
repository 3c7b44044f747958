package pellevan.saykit.billing

import pellevan.saykit.internal.DeviceIdImpl
import pellevan.saykit.internal.FirebaseAnalyticsServiceImpl
import pellevan.saykit.internal.IdValue
import pellevan.saykit.platform.CrashlyticsImpl

/**
 * The ids and the SDKs the user id goes to.
 */
interface UserIdentityProvider {
    val playerId: IdValue
    val deviceId: DeviceIdImpl
    val logger: Logger
    val firebaseAnalytics: FirebaseAnalyticsServiceImpl
    val crashlytics: CrashlyticsImpl
}
