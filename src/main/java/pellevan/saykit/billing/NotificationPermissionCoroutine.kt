package pellevan.saykit.billing

class NotificationPermissionCoroutine {
    suspend fun invokeSuspend() {
        // Does nothing unless the config enables custom notification requests.
        if (RemoteConfigManager.config.settings.customNotificationRequest) {
            NotificationPermissionManager.requestPermission()
        }
    }
}
