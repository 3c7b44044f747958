package pellevan.saykit.feature.push

import com.adjust.sdk.Adjust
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
        AppServices.notificationCenter.subscribe(
            ::registerPushToken,
            ::ignoreError,
        )
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        // Every refreshed token goes to Adjust right away, using the gateway's context.
        Adjust.setPushToken(
            token,
            AppServices.adjustGateway.context,
        )
    }

    companion object {

        private fun ignoreError(throwable: Throwable) = Unit

        private fun registerPushToken(token: String?) {
            // A null token is skipped rather than sent.
            token?.let {
                Adjust.setPushToken(
                    it,
                    AppServices.adjustGateway.context,
                )
            }
        }
    }
}
