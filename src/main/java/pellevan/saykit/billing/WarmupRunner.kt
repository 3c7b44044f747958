/*
 * Gives the notification permission manager's initialization a single suspend entry point.
 */
package pellevan.saykit.billing

internal object WarmupRunner {
    suspend fun run() {
        NotificationPermissionManager.initialize()
    }
}
