package pellevan.saykit.internal

import pellevan.saykit.SayKitNotificationTokenReceivedCallback

/**
 * The push token once the messaging service has one, and the game's callback for it.
 */
object NotificationTokenHolder {
    @Volatile
    var token: String? = null

    @Volatile
    var receivedCallback: SayKitNotificationTokenReceivedCallback? = null
}
