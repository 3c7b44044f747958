package pellevan.saykit.billing

import pellevan.saykit.SayKit

class NotificationPermissionCoroutine {
    suspend fun invokeSuspend() {
        // Does nothing unless the local config enables custom notification requests.
        if (SayKit.localConfig.settings.customNotificationRequest) {
            NotificationPermissionManager.requestPermission()
        }
    }
}
