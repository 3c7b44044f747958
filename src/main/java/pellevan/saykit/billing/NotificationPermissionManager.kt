package pellevan.saykit.billing

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import kotlin.coroutines.resume
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import pellevan.saykit.internal.AppServices

/**
 * The permission to post notifications (Android 13 and later), asked through the result registry
 * of the game's activity.
 */
internal object NotificationPermissionManager {
    private const val KEY = "saykit_post_notifications"

    /**
     * Asks for the permission in the background when the config wants it (NotificationPermissionCoroutine).
     */
    fun initialize() {
        AppServices.coroutineScopeLogic.launch { NotificationPermissionCoroutine().invokeSuspend() }
    }

    /**
     * Whether notifications may be posted, once the player has answered; false without an
     * activity to ask from.
     */
    suspend fun requestPermission(): Boolean {
        if (Build.VERSION.SDK_INT < 33) return true
        val permission = Manifest.permission.POST_NOTIFICATIONS
        if (ContextCompat.checkSelfPermission(AppServices.context, permission) == PackageManager.PERMISSION_GRANTED) return true
        val owner = AppServices.statusHolder.currentActivityRef?.get() as? ActivityResultRegistryOwner ?: return false
        val granted = withContext(AppServices.coroutineContexts.mainContext.value) {
            suspendCancellableCoroutine { continuation ->
                var launcher: ActivityResultLauncher<String>? = null
                launcher = owner.activityResultRegistry.register(KEY, ActivityResultContracts.RequestPermission()) {
                    launcher?.unregister()
                    continuation.resume(it)
                }
                launcher.launch(permission)
            }
        }
        AppServices.logger.log("NotificationPermissionManager", "requestPermission", "granted = $granted")
        return granted
    }
}
