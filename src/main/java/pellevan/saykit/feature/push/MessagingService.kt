package pellevan.saykit.feature.push

import com.google.firebase.messaging.FirebaseMessagingService
import pellevan.saykit.internal.AppServices

public class MessagingService : FirebaseMessagingService() {
    init {
        // Makes sure the service locator is initialised before the service is used.
        AppServices
    }

    override fun onCreate() {
        super.onCreate()

        // Tokens delivered through the notification center are sent to Adjust; errors from that
        // source are dropped.
        val sdk = AppServices

        sdk.notificationCenter.subscribe(
            ::registerPushToken,
            ::ignoreError,
        )
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        // Every refreshed token goes to Adjust right away, using the gateway's context.
        setAdjustPushToken(token)
    }

    companion object {

        private fun ignoreError(throwable: Throwable) = Unit

        private fun registerPushToken(token: String?) {
            // A null token is skipped rather than sent.
            token?.let { setAdjustPushToken(it) }
        }

        /**
         * Stands for Adjust.setPushToken(token, the Adjust gateway's context) until the Adjust
         * stand-in is in the build: logs the token.
         */
        private fun setAdjustPushToken(token: String) {
            AppServices.logger.log("MessagingService", "setAdjustPushToken", "token = $token")
        }
    }
}
