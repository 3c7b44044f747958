package pellevan.saykit.feature.push

import com.adjust.sdk.Adjust
import com.google.firebase.messaging.FirebaseMessagingService
import pellevan.saykit.billing.AdjustGatewayImpl
import pellevan.saykit.billing.PushTokenSubscriber
import pellevan.saykit.billing.ServiceLocator3

public class MessagingService : FirebaseMessagingService() {
    init {
        // Makes sure the service locator is initialised before the service is used.
        ServiceLocator3.instance
    }

    override fun onCreate() {
        super.onCreate()

        // Tokens delivered through the batch queue are sent to Adjust; errors from that source are
        // dropped.
        val sdk = ServiceLocator3.instance

        (sdk.batchQueueLazy.value as PushTokenSubscriber).subscribe(
            ::registerPushToken,
            ::ignoreError,
        )
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        // Every refreshed token goes to Adjust right away, using the gateway's context.
        Adjust.setPushToken(
            token,
            (ServiceLocator3.instance.adjustGatewayLazy.value as AdjustGatewayImpl).contextProvider.context,
        )
    }

    companion object {

        private fun ignoreError(throwable: Throwable) = Unit

        private fun registerPushToken(token: String?) {
            // A null token is skipped rather than sent.
            token?.let {
                Adjust.setPushToken(
                    it,
                    (ServiceLocator3.instance.adjustGatewayLazy.value as AdjustGatewayImpl).contextProvider.context,
                )
            }
        }
    }
}
