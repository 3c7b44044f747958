package pellevan.shared.platform

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the advertising id from Google Play services. Null when the user limits ad tracking.
 */
class AdvertisingClient(private val dependencies: Dependencies) {
    interface Dependencies {
        val context: Context
    }

    suspend fun load(): String? = withContext(Dispatchers.IO) {
        val info = AdvertisingIdClient.getAdvertisingIdInfo(dependencies.context)
        if (info.isLimitAdTrackingEnabled) null else info.id
    }
}
