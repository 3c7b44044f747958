package pellevan.saykit.internal

import pellevan.saykit.billing.RemoteConfigManager

class BillingManagerImpl {
    interface Dependencies {
        val remoteConfigService: RemoteConfigManager
    }

    val dependencies: Dependencies get() = TODO("purchases")

    var nonConfirmedPurchaseCallback: (() -> Unit)?
        get() = TODO("purchases")
        set(value) = TODO("purchases")
}
