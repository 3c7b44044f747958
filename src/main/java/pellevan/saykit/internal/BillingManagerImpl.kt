package pellevan.saykit.internal

import android.app.AlertDialog
import android.content.Context
import androidx.room.Room
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pellevan.saykit.R
import pellevan.saykit.billing.Analytics
import pellevan.saykit.billing.AppState
import pellevan.saykit.billing.AppLifecycle
import pellevan.saykit.billing.BillingAdapter
import pellevan.saykit.billing.BillingClientImpl
import pellevan.saykit.billing.BillingClientWrapper
import pellevan.saykit.billing.BillingCountryTracker
import pellevan.saykit.billing.BillingDependencies
import pellevan.saykit.billing.BillingError
import pellevan.saykit.billing.BillingErrorCode
import pellevan.saykit.billing.BillingManagerLogJob
import pellevan.saykit.billing.BillingProductDetails
import pellevan.saykit.billing.BillingProductType
import pellevan.saykit.billing.ConfirmResponse
import pellevan.saykit.billing.DroppedResult
import pellevan.saykit.billing.FailedConfirmationRepository
import pellevan.saykit.billing.FailedConfirmationStore
import pellevan.saykit.billing.FlowOutput
import pellevan.saykit.billing.Logger
import pellevan.saykit.billing.ProductKey
import pellevan.saykit.billing.PurchaseItem
import pellevan.saykit.billing.PurchasePairMerger
import pellevan.saykit.billing.PurchaseSnapshot
import pellevan.saykit.billing.PurchaseSync
import pellevan.saykit.billing.PurchasesSummary
import pellevan.saykit.billing.RemoteConfigManager
import pellevan.saykit.billing.ResponseMapper
import pellevan.saykit.billing.RestorePurchasesAction
import pellevan.saykit.billing.RetryReason
import pellevan.saykit.billing.SayPayBilling
import pellevan.saykit.billing.SharedEventBus
import pellevan.saykit.billing.StorePlatform
import pellevan.saykit.billing.StoreType
import pellevan.saykit.billing.SubscriptionGateway
import pellevan.saykit.billing.VerificationResult
import pellevan.saykit.billing.WebShopParams
import pellevan.saykit.billing.addFailedConfirmation
import pellevan.saykit.feature.purchase.data.db.BillingDatabase
import pellevan.saykit.feature.purchase.data.db.model.DbFailedConfirmation
import pellevan.saykit.feature.purchase.data.db.model.DbPurchaseRequest

/**
 * The billing manager (logged as "BillingManager"): the game's purchase calls on the Google Play
 * store and on SayPay (web payments and the web shop), their results merged and summed up for the
 * game, the purchase and restore popups, and the callback for paid purchases that reach the app
 * outside a purchase flow.
 */
class BillingManagerImpl(val dependencies: Dependencies) : BillingCountryTracker.Host {
    interface Dependencies {
        val context: Context
        val logger: Logger
        val analytics: Analytics
        val appState: AppState
        val coroutineContexts: CoroutineContextsImpl
        val coroutineScopeLogic: CoroutineScope
        val billingTracker: BillingTracker
        val remoteConfigService: RemoteConfigManager
    }

    /**
     * Called on the main thread when the store reports a paid purchase that no purchase flow of
     * the game waits for; the game then asks for its non-confirmed products.
     */
    @Volatile
    var nonConfirmedPurchaseCallback: (() -> Unit)? = null

    /** Billing runs once init has started it. */
    @Volatile
    var enabled = false
        private set

    /** Whether the config lets SayPay sell (say_pay). */
    val sayPayAllowed: Boolean get() = FlagHelper.toBoolean(RemoteConfigManager.config.runtime.say_pay)

    val logger: Logger get() = dependencies.logger

    /** Whether the game's activity is in the foreground, for the links the web shop returns with. */
    val appLifecycle = AppLifecycle()

    /** The links the web shop and SayPay's payments return with, on their way to SayPay. */
    internal val webShopReturns = SharedEventBus(this)

    /** The web shop's params the game set (setWebShopParams), for the web shop SayKit opens again. */
    @Volatile
    internal var webShopParams: WebShopParams? = null

    internal val billingDependencies: BillingDependencies = object : BillingDependencies {
        private val database by lazy {
            Room.databaseBuilder(dependencies.context, BillingDatabase::class.java, "saykit_billing.db").build()
        }
        override val context: Context get() = dependencies.context
        override val logger: Logger get() = dependencies.logger
        override val analytics get() = dependencies.analytics
        override val tracker get() = dependencies.billingTracker
        override val coroutineContexts: CoroutineContextsImpl get() = dependencies.coroutineContexts
        override val scope get() = dependencies.coroutineScopeLogic
        override val remoteConfig get() = dependencies.remoteConfigService
        override val appState get() = dependencies.appState
        override val billingClient: BillingClientWrapper by lazy { BillingClientWrapper(this) }
        override val storage: BillingAdapter by lazy { BillingAdapter(this) }
        override val failedConfirmationRepository: FailedConfirmationRepository by lazy {
            val logger = logger
            val contexts = coroutineContexts
            FailedConfirmationRepository(object : FailedConfirmationStore {
                override fun getLogger(): Logger = logger
                override fun getCoroutineContexts(): CoroutineContextsImpl = contexts
                override fun getFailedConfirmationDao() = database.failedConfirmationDao()
            })
        }
        override val subscriptionGateway: SubscriptionGateway by lazy { SubscriptionGateway(this) }
        override val purchaseService: BillingClientImpl by lazy { BillingClientImpl(this) }
        override fun getBillingDatabase(): BillingDatabase = database
    }

    internal val google by lazy {
        PurchaseSync(billingDependencies).apply {
            nonConfirmedPurchaseReceived = { onNonConfirmedPurchaseReceived() }
        }
    }

    internal val sayPay by lazy { SayPayBilling(billingDependencies, this) }

    /** SayPay's store, which shows the web shop. */
    internal val host get() = sayPay

    fun isRestored() = sayPay.isRestored()

    /**
     * The game hears (on the main thread) of a paid purchase that no purchase flow waits for.
     */
    fun onNonConfirmedPurchaseReceived() {
        dependencies.coroutineScopeLogic.launch(dependencies.coroutineContexts.mainContext.value) {
            nonConfirmedPurchaseCallback?.invoke()
        }
    }

    override fun getLoggerProvider() = dependencies.logger
    override fun getAnalytics() = dependencies.analytics
    override fun getBillingManager() = this
    override fun getContexts() = dependencies.coroutineContexts

    /**
     * At init: the store starts sending purchase updates, the confirmations that failed before
     * are retried and the billing country is reported; SayPay starts (SayPayBilling.start).
     */
    fun init() {
        enabled = true
        dependencies.coroutineScopeLogic.launch {
            google.retryFailedConfirmationsInternal(RetryReason.Init)
            BillingCountryTracker(this@BillingManagerImpl).run()
        }
        dependencies.coroutineScopeLogic.launch { sayPay.start() }
    }

    suspend fun getCountry(): ConfirmResponse = google.queryCountryCode()

    suspend fun fetchProducts(products: List<ProductKey>): ConfirmResponse = google.fetchProducts(products)

    /**
     * Buys product in Google Play, or with SayPay when the game asks for it and the config allows
     * it; on SayPay's page the user may choose Google Play instead.
     */
    suspend fun purchase(product: ProductKey, store: StorePlatform?, offer: String?, placement: String?, extra: String?): PurchasesSummary {
        val request = DbPurchaseRequest(
            product.id, System.currentTimeMillis().milliseconds, StoreType.Google, product.productType, null, offer, placement, extra,
        )
        val response = sayPay.takeIf { store == StorePlatform.SayPay && sayPayAllowed }?.purchase(product) ?: google.purchase(product, request)
        val error = response.error
        when (error?.code) {
            null -> popup(R.string.sk_payments_purchase_success_title, R.string.sk_payments_purchase_success_message, R.string.sk_payments_purchase_success_action)
            BillingErrorCode.Canceled -> Unit
            BillingErrorCode.Pending -> popup(R.string.sk_payments_purchase_pending_title, R.string.sk_payments_purchase_pending_message, R.string.sk_payments_purchase_pending_action)
            BillingErrorCode.AlreadyOwned -> popup(R.string.sk_payments_purchase_already_bought_title, R.string.sk_payments_purchase_already_bought_message)
            BillingErrorCode.VerificationFailed -> popup(R.string.sk_payments_purchase_verification_failed_title, R.string.sk_payments_purchase_verification_failed_message)
            else -> popup(R.string.sk_payments_purchase_failed_title, R.string.sk_payments_purchase_failed_message, R.string.sk_payments_purchase_failed_action)
        }
        return summary("purchase", response)
    }

    /**
     * With popups (popupDisplayMode not 0), the user is told whether anything was restored.
     */
    suspend fun restore(popupDisplayMode: Int): PurchasesSummary {
        val summary = summary("restore", google.restorePurchases(), RestorePurchasesAction(sayPay, "restorePurchases").run())
        if (FlagHelper.toBoolean(popupDisplayMode)) {
            when {
                summary.error != null -> popup(R.string.sk_payments_restore_failed_title, null)
                summary.items.isNullOrEmpty() && summary.subscriptions.isNullOrEmpty() ->
                    popup(R.string.sk_payments_restore_success_title, R.string.sk_payments_restore_success_no_purchases_message)
                else -> popup(R.string.sk_payments_restore_success_title, R.string.sk_payments_restore_success_has_purchase_message)
            }
        }
        return summary
    }

    suspend fun purchasedProducts(): PurchasesSummary =
        summary("purchased", google.queryPurchasedProducts(), RestorePurchasesAction(sayPay, "queryPurchasedProducts").run())

    suspend fun nonConfirmedProducts(): PurchasesSummary =
        summary("nonConfirmed", google.queryNonConfirmedPurchases(), sayPay.queryNonConfirmedPurchases())

    /**
     * The game accepts a purchase it got: the store is told (acknowledge or consume). A
     * confirmation that fails for a passing reason is kept and retried at the next init or
     * restore; the purchase is no longer listed as non-confirmed. A SayPay purchase is acknowledged
     * to the backend.
     */
    suspend fun accept(product: BillingProductDetails): ConfirmResponse {
        if (product.store == StorePlatform.SayPay) return sayPay.accept(product)
        val token = product.purchaseToken ?: return ConfirmResponse(BillingError("No purchase token", BillingErrorCode.InvalidRequest))
        val type = product.productType ?: return ConfirmResponse(BillingError("No product type", BillingErrorCode.InvalidRequest))
        val response = google.confirmPurchase(token, type)
        when (response.error?.code?.ordinal) {
            // The codes the retry keeps retrying (see PurchaseSync.retryFailedConfirmationsInternal).
            4, in 15..19 -> billingDependencies.failedConfirmationRepository.addFailedConfirmation(DbFailedConfirmation(token, type))
        }
        return response
    }

    /**
     * Whether the purchase the game holds is the user's and valid at the backend.
     */
    suspend fun check(product: BillingProductDetails): Pair<VerificationResult?, BillingError?> {
        val key = ProductKey(product.productId ?: "", product.productType ?: BillingProductType.NonConsumable)
        val purchase = product.purchaseToken?.let { billingDependencies.billingClient.queryPurchase(it) }
            ?: return null to BillingError("No purchase", BillingErrorCode.NotOwned)
        val products = google.fetchProducts(listOf(key))
        val offer = products.offers?.firstOrNull()
            ?: return null to (products.error ?: BillingError("No product ${key.id}", BillingErrorCode.ProductNotFound))
        return google.reportPurchase(purchase, offer) to null
    }

    /**
     * The Google store's answer, with SayPay's where it has one, as the game gets them.
     */
    private suspend fun summary(tag: String, response: ConfirmResponse, sayPay: ConfirmResponse? = null): PurchasesSummary {
        val message = PurchasePairMerger.mergePurchases(snapshot(response), sayPay?.let { snapshot(it) })
        BillingManagerLogJob(this, tag, message).execute()
        return ResponseMapper.toSummary(message)
    }

    private fun snapshot(response: ConfirmResponse) = when (val body = response.body) {
        is FlowOutput -> ConfirmResponse(PurchaseSnapshot(body.products, body.subscriptions))
        is List<*> -> ConfirmResponse(PurchaseSnapshot(body.map { if (it is PurchaseItem) it.toDetails() else it }, emptyList<Any>()))
        else -> response
    }

    internal suspend fun popup(title: Int, message: Int?, action: Int = android.R.string.ok) {
        withContext(dependencies.coroutineContexts.mainContext.value) {
            val activity = dependencies.appState.currentActivityRef?.get() ?: return@withContext
            AlertDialog.Builder(activity)
                .setTitle(title)
                .apply { message?.let { setMessage(it) } }
                .setPositiveButton(action, null)
                .show()
        }
    }
}
