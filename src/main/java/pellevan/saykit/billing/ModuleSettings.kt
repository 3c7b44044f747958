package pellevan.saykit.billing

/**
 * The settings section.
 */
class ModuleSettings {
    /**
     * The ping events TutorialState sends, comma-separated.
     */
    var ping_events: String = ""

    /**
     * SayKit asks for the permission to post notifications at init (NotificationPermissionCoroutine).
     */
    var customNotificationRequest: Boolean = false
}
