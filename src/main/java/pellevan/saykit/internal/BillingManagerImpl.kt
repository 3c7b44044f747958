package pellevan.saykit.internal

import pellevan.saykit.billing.RemoteConfigManager

class BillingManagerImpl(val dependencies: Dependencies) {
    interface Dependencies {
        val remoteConfigService: RemoteConfigManager
    }

    var nonConfirmedPurchaseCallback: (() -> Unit)?
        get() = TODO("purchases")
        set(value) = TODO("purchases")
}
