/*
 * Lists what the attribution gateway is given: the Android context, a FacebookImpl, a DeviceIdImpl
 * and a coroutine scope.
 */
package pellevan.saykit.billing

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import pellevan.saykit.internal.DeviceIdImpl
import pellevan.saykit.internal.FacebookImpl

interface AdjustGatewayDependencies {
    val context: Context
    val facebook: FacebookImpl
    val deviceId: DeviceIdImpl
    val coroutineScopeLogic: CoroutineScope
}
