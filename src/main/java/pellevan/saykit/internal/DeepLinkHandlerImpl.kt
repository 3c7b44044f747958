package pellevan.saykit.internal

import android.net.Uri
import pellevan.saykit.SayKitDeepLinkReceivedCallback
import pellevan.saykit.billing.DeepLinkData

class DeepLinkHandlerImpl {
    var receivedCallback: SayKitDeepLinkReceivedCallback?
        get() = TODO("notifications")
        set(value) = TODO("notifications")

    fun handle(uri: Uri, data: DeepLinkData): Unit = TODO("notifications")

    suspend fun handleUri(uri: Uri): Unit = TODO("notifications")
}
