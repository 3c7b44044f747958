package pellevan.saykit.billing

/**
 * The settings section.
 */
class ModuleSettings {
    /**
     * SayKit asks for the permission to post notifications at init (NotificationPermissionCoroutine).
     */
    var customNotificationRequest: Boolean = false
}
