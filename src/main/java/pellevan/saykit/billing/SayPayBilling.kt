package pellevan.saykit.billing

import androidx.lifecycle.LifecycleOwner
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.UUID
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import pellevan.saykit.feature.purchase.data.db.model.DbSayPayPurchase
import pellevan.saykit.internal.AppServices
import pellevan.saykit.internal.BillingManagerImpl

/**
 * The billing manager, as the web shop's parts name it.
 */
internal typealias BillingManager = BillingManagerImpl

/**
 * The SayPay store (logged as "SayPayBilling"): purchases paid on SayKit's payment page or in its
 * web shop. The backend lists those paid and not yet acknowledged (POST
 * https://service.example/saypay/purchases); they are kept in t7 as NonConfirmed until the game
 * accepts them, which acknowledges them to the backend (POST .../saypay/acknowledge). The purchase
 * attempt in progress is kept, so one that a restart interrupted ends at the next start.
 */
internal class SayPayBilling(val deps: BillingDependencies, private val manager: BillingManagerImpl) {
    private val webShopLock = Semaphore(1)
    private val productApi = ProductApi(manager)
    private val uiController = SayPayPurchaseUiController(manager)
    private val gson get() = AppServices.gsonLazy.value

    /** One sync or acceptance at a time, so a purchase is acknowledged once. */
    private val mutex = Mutex()

    @Volatile
    private var restored = false

    fun getLogger(): Logger = deps.logger

    /** Held while the web shop is being opened. */
    fun getWebShopLock() = webShopLock

    fun getProductApi() = productApi

    fun getUiController() = uiController

    /** Whether the start (start) has ended: an interrupted attempt restored, the backend's purchases read. */
    fun isRestored() = restored

    /**
     * At init: an attempt that a restart interrupted ends (RestorePurchaseAction), the backend's
     * purchases are read, then the links the web shop and the payments return with are taken,
     * those that wait for the game's foreground once it is there.
     */
    suspend fun start() {
        RestorePurchaseAction(this, "restorePurchase", STORE) { manager.fetchProducts(listOf(it)) }.invoke()
        sync()
        restored = true
        val bus = manager.webShopReturns
        deps.scope.launch(start = CoroutineStart.UNDISPATCHED) { bus.events.collect(WebShopCollector(manager)) }
        deps.scope.launch(deps.coroutineContexts.mainContext.value) {
            deps.appState.activity.collect { (it as? LifecycleOwner)?.lifecycle?.addObserver(manager.appLifecycle) }
        }
        deps.scope.launch {
            manager.appLifecycle.foregrounded.collect { foregrounded ->
                val link = bus.pendingDeepLink.takeIf { foregrounded } ?: return@collect
                bus.pendingDeepLink = null
                bus.events.emit(link)
            }
        }
    }

    /**
     * Buys product on SayPay's payment page (SayPayPurchaseActivity). Null when the user chooses
     * the app's store there.
     */
    suspend fun purchase(product: ProductKey): ConfirmResponse? {
        val tag = "purchase"
        val products = manager.fetchProducts(listOf(product))
        val offer = products.offers?.firstOrNull()
            ?: return products.error?.let { ConfirmResponse(it) }
                ?: handleFailure(BillingError("$tag, no product ${product.id}", BillingErrorCode.ProductNotFound), tag, STORE)
        val attempt = SayPayPurchaseAttempt(UUID.randomUUID().toString(), product.id, product.productType)
        deps.purchaseService.setPurchaseAttemptInProgress(attempt)
        val result = uiController.purchase(attempt)
        deps.logger.log(TAG, tag, "attempt=${attempt.attemptId} result=$result")
        // A pending payment may still be paid: its attempt is kept for the next start.
        if (result != PurchasePending) deps.purchaseService.setPurchaseAttemptInProgress(null)
        return when (result) {
            PurchaseSuccess -> completeInappPurchase(PaymentFlow, offer, attempt.attemptId)
            PurchaseStore -> null
            PurchaseCancelled -> handleFailure(BillingError("$tag, cancelled", BillingErrorCode.Canceled), tag, STORE, attempt.attemptId)
            PurchasePending -> handleFailure(BillingError("$tag, pending", BillingErrorCode.Pending), tag, STORE, attempt.attemptId)
            is PurchaseFailed -> handleFailure(BillingError("$tag, failed: ${result.message}"), tag, STORE, attempt.attemptId)
            is PurchaseError -> handleFailure(BillingError("$tag, ${result.throwable?.message}"), tag, STORE, attempt.attemptId, result.throwable)
            is PurchaseExternal -> handleFailure(BillingError("$tag, external", BillingErrorCode.Interrupted), tag, STORE, attempt.attemptId)
        }
    }

    /**
     * The purchase of attemptId, once the backend lists it as paid; else a VerificationFailed
     * error. One of an attempt restored at start reaches the game as a non-confirmed purchase.
     */
    suspend fun completeInappPurchase(flow: SayPayFlow, offer: ProductOffer, attemptId: String): ConfirmResponse {
        val tag = "completeInappPurchase"
        val synced = sync(flow == RestoredPurchaseFlow)
        if (synced.error != null) return synced
        // t7's c3 (productId here) holds the attempt id.
        val purchase = deps.purchaseDao.queryAll(ConfirmationState.NonConfirmed).firstOrNull { it.productId == attemptId }
            ?: return handleFailure(BillingError("$tag, no payment of $attemptId", BillingErrorCode.VerificationFailed), tag, STORE, attemptId)
        return ConfirmResponse(listOf(details(purchase, offer)))
    }

    /**
     * Reads the purchases the backend lists as paid and not acknowledged (PurchasesResponse): a new
     * one is kept as NonConfirmed, and the game hears of new ones when notify is set; one the game
     * accepted whose acknowledgement the backend lacks is acknowledged again. The body is the list
     * of new purchases.
     */
    suspend fun sync(notify: Boolean = true): ConfirmResponse = mutex.withLock {
        val tag = "sync"
        val request = JsonObject().apply {
            addProperty("app_key", AppServices.initializer.config?.appKey)
            addProperty("device_id", AppServices.deviceId.value)
        }
        val answer = AppServices.postToService("saypay/purchases", request.toString(), "[$TAG][$tag]")
        val response = answer?.let { runCatching { gson.fromJson(it, PurchasesResponse::class.java) }.getOrNull() }
        if (response?.isSuccess != true) return@withLock handleFailure(BillingError("$tag, no list of purchases", BillingErrorCode.NetworkError), tag, STORE)
        val listed = response.data?.purchases.orEmpty()
        val ids = listed.map { it.transactionId }
        val dao = deps.purchaseDao
        val known = dao.queryAllWithTransactionIds(ids).map { it.purchaseDate }.toSet()
        val new = listed.filter { it.transactionId !in known }.map { row(it) }
        dao.insert(new)
        dao.setConfirmationFailedIfConfirmedAndIn(ids)
        dao.setConfirmedIfFailedAndNotIn(ids)
        confirmPurchase(dao.queryAll(ConfirmationState.ConfirmationFailed))
        deps.logger.log(TAG, tag, "listed=${ids.size} new=${new.size}")
        if (notify && new.isNotEmpty()) manager.onNonConfirmedPurchaseReceived()
        ConfirmResponse(new)
    }

    /**
     * Acknowledges to the backend (AcknowledgementRequest) those of purchases that are not
     * confirmed yet: Confirmed once it answers, else ConfirmationFailed (acknowledged again at the
     * next sync). Answers those that are confirmed.
     */
    suspend fun confirmPurchase(purchases: List<DbSayPayPurchase>): List<DbSayPayPurchase> = purchases.mapNotNull { purchase ->
        if (purchase.state == ConfirmationState.Confirmed) return@mapNotNull purchase
        // t7: c1 (id) the product id, c3 (productId) the attempt id, c5 (purchaseDate) the transaction id.
        val request = AcknowledgementRequest(purchase.id, purchase.productId, purchase.purchaseDate)
        val answer = AppServices.postToService("saypay/acknowledge", gson.toJson(request), "[$TAG][confirmPurchase]")
        val confirmed = answer?.let { runCatching { JsonParser.parseString(it).asJsonObject.get("result").asBoolean }.getOrNull() } == true
        val state = if (confirmed) ConfirmationState.Confirmed else ConfirmationState.ConfirmationFailed
        PurchaseStateSaver(deps.purchaseService, purchase.purchaseDate, state).save()
        purchase.copy(state = state).takeIf { confirmed }
    }

    /**
     * The game accepts a SayPay purchase (by its transaction id): it is acknowledged to the backend.
     */
    suspend fun accept(product: BillingProductDetails): ConfirmResponse = mutex.withLock {
        val tag = "confirmPurchase"
        val purchase = product.transactionId?.let { deps.purchaseDao.queryAllWithTransactionIds(listOf(it)).firstOrNull() }
            ?: return@withLock handleFailure(BillingError("$tag, no purchase ${product.transactionId}", BillingErrorCode.NotOwned), tag, STORE)
        if (confirmPurchase(listOf(purchase)).isEmpty()) {
            return@withLock handleFailure(BillingError("$tag, not acknowledged", BillingErrorCode.NetworkError), tag, STORE, purchase.purchaseDate)
        }
        ConfirmResponse(true)
    }

    /**
     * The purchases the game has not accepted yet, as it gets them.
     */
    suspend fun queryNonConfirmedPurchases(): ConfirmResponse =
        ConfirmResponse(PurchaseSnapshot(deps.purchaseDao.queryAll(ConfirmationState.NonConfirmed).map { details(it, null) }, emptyList<Any>()))

    /**
     * Logs a failed operation and answers it; all but a cancel are tracked as sk_exception.
     */
    fun handleFailure(exception: BillingError, tag: String, origin: String, product: String? = null, providedException: Throwable? = null): ConfirmResponse {
        BillingLogger.log(deps.logger, TAG, tag, "error=$exception origin=$origin product=$product", providedException)
        if (exception.code != BillingErrorCode.Canceled) {
            deps.analytics.track("sk_exception", strParam1 = "$TAG $tag", strParam2 = exception.message)
        }
        return ConfirmResponse(exception)
    }

    private fun row(purchase: PurchasesResponse.Purchase) = DbSayPayPurchase(
        id = purchase.productId,
        productType = BillingProductType.values().firstOrNull { it.name == purchase.productType } ?: BillingProductType.NonConsumable,
        state = ConfirmationState.NonConfirmed,
        productId = purchase.attemptId,
        orderId = purchase.adjustToken,
        purchaseDate = purchase.transactionId,
        source = PurchaseStatus.entries.firstOrNull { it.name == purchase.origin } ?: PurchaseStatus.Unknown,
        currency = purchase.currency,
        price = purchase.price,
    )

    /** A purchase as the game gets it, with the store's price of its product where known. */
    private fun details(purchase: DbSayPayPurchase, offer: ProductOffer?) = BillingProductDetails(
        productId = purchase.id,
        productType = purchase.productType,
        localizedPrice = offer?.pricing?.localizedPrice,
        currency = purchase.currency,
        store = StorePlatform.SayPay,
        transactionId = purchase.purchaseDate,
    )

    private companion object {
        const val TAG = "SayPayBilling"
        const val STORE = "SayPay"
    }
}

/** How a SayPay purchase reached its end: its payment page, or an attempt restored at start. */
internal sealed class SayPayFlow

internal object PaymentFlow : SayPayFlow()

internal object RestoredPurchaseFlow : SayPayFlow()

/** An interrupted attempt and how it ended. */
internal data class RecoveredPurchase(val attempt: SayPayPurchaseAttempt, val response: ConfirmResponse)

/**
 * Told of the web shop's products. ShowWebShopLambda hands it on; no caller gives one.
 */
internal interface ProductCallback

/**
 * The game's products for the web shop, as JSON (SayKitProduct): those the game fetched last; with
 * refresh, asked of the store again.
 */
internal class ProductApi(private val manager: BillingManagerImpl) {
    @Volatile
    var products: List<ProductKey> = emptyList()

    private val json = MutableStateFlow<String?>(null)

    suspend fun load(refresh: Boolean): StateFlow<String?> {
        if (refresh || json.value == null) {
            val offers = products.takeIf { it.isNotEmpty() }?.let { manager.fetchProducts(it).offers }.orEmpty()
            json.value = AppServices.gsonLazy.value.toJson(offers.map { SayKitProduct(it) })
        }
        return json
    }
}
