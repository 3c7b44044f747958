/*
 * Wraps the Google Play Billing client to fetch products, run purchase flows, restore, query and
 * confirm purchases, verify them at a backend and report them to tracking. Entry points such as
 * purchase, restorePurchases and confirmPurchase take the shared mutex, switch to the logic
 * context, and turn any non-cancellation exception into a ConfirmResponse carrying a BillingError.
 * A running purchase flow parks a CompletableDeferred in pendingPurchase, which the client's
 * purchasesUpdated callback completes; updates with no waiting flow go to
 * nonConfirmedPurchaseReceived instead. Verified purchases pass from reportPurchase into
 * processPurchase, which checks storage flags before tracking. Stored failed confirmations are
 * retried after each restore.
 */
package pellevan.saykit.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import pellevan.saykit.feature.purchase.data.db.model.DbFailedConfirmation
import pellevan.saykit.feature.purchase.data.db.model.DbPurchaseAnalytics
import pellevan.saykit.feature.purchase.data.db.model.DbPurchaseRequest

/**
 * The Google Play store (logged as "GoogleBilling"): products, purchase flows, the user's
 * purchases, their validation at the backend and their confirmation (acknowledge or consume),
 * with failed confirmations kept and retried. Each public operation runs under the mutex on the
 * logic context and answers a ConfirmResponse rather than throwing, except on cancellation.
 */
internal class PurchaseSync(
    val dependencies: BillingDependencies,
    private val fetchProductDetails: Boolean = true,
) {

    var lastToken: String? = null
    /**
     * Serializes the locked operations. A kotlinx Mutex is not reentrant, so code already holding
     * it must call the internal helpers directly and never another locked public method, or it
     * suspends forever.
     */
    val mutex = Mutex()

    /**
     * The store's answer to the purchase flow that is running, if one is.
     */
    private var pendingPurchase: CompletableDeferred<Pair<BillingResult, List<Purchase>?>>? = null

    /**
     * Called when the store reports a paid purchase that no purchase flow of the game waits for.
     */
    @Volatile
    var nonConfirmedPurchaseReceived: (() -> Unit)? = null

    init {
        // Wires the client's purchase-update callback at construction, so every update the store
        // pushes reaches onPurchasesUpdated, whether or not this class started the flow.
        dependencies.billingClient.purchasesUpdated = { result, purchases -> onPurchasesUpdated(result, purchases) }
    }

    /**
     * Runs on the client's callback. If launchPurchase is waiting, the update is handed to its
     * deferred; otherwise a paid purchase is treated as unsolicited and the listener is notified.
     */
    private fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        log("onPurchasesUpdated", "result=$result purchases=$purchases")
        val pending = pendingPurchase
        // A deferred that has already completed but not yet been cleared by launchPurchase's
        // finally block does not take a second update; that update falls through to the listener
        // check.
        if (pending != null && !pending.isCompleted) {
            pending.complete(result to purchases)
        } else if (purchases.orEmpty().any { it.purchaseState == Purchase.PurchaseState.PURCHASED }) {
            nonConfirmedPurchaseReceived?.invoke()
        }
    }

    /**
     * Sends price, currency, offer id and token to the subscription gateway, which also gets a
     * lambda yielding the purchase. The gateway's answer is returned unchanged, null included, so
     * callers decide what a missing answer means.
     */
    suspend fun reportPurchase(purchase: Purchase, offer: ProductOffer): VerificationResult? {
        val result = dependencies.subscriptionGateway.verify(
            offer.pricing.amount,
            offer.pricing.currency,
            offer.id,
            purchase.purchaseToken,
            { purchase }
        )

        // Only a VerifiedState leads to service tracking; any other answer is just returned.
        if (result is VerifiedState) {
            processPurchase(offer, purchase, result)
        }

        return result
    }

    /**
     * Tracks the purchase through the tracker once per token. It stops if storage already marks
     * the token tracked to the database; otherwise it finds the stored request, reports it with
     * that request's payload, placement and extra (all null when no request is found), and deletes
     * the stored purchase.
     */
    suspend fun processPurchase(
        offer: ProductOffer,
        purchase: Purchase
    ) {
        val deps = dependencies
        val billing = deps.storage
        val purchaseToken = purchase.purchaseToken

        // Skip purchases that were already tracked.
        val analytics: DbPurchaseAnalytics? = billing.queryTrackedPurchase(purchaseToken)
        if (analytics != null && analytics.isTrackedToDb) {
            return
        }

        // The statistics lookup by token and store comes first; the request saved by offer id is
        // the fallback.
        val request: DbPurchaseRequest? = billing.queryPurchaseStatistics(purchaseToken, StoreType.Google)
            ?: billing.queryPurchaseRequest(offer.id)

        deps.tracker.reportPurchase(
            offer = offer,
            purchase = purchase,
            payload = request?.offer,
            saykitPlacementId = request?.placement,
            extra = request?.extra
        )

        // Deletion runs whenever reportPurchase returns, whether or not a request was found.
        billing.deletePurchase(purchase.purchaseToken)
    }

    /**
     * Forwards a verified purchase to the tracker's savePurchase with the backend's orderId, then
     * calls backendConfirmed for the token. This happens only when the token is stored and tracked
     * to the database but not yet tracked to services.
     */
    suspend fun processPurchase(product: ProductOffer, purchase: Purchase, verified: VerifiedState) {
        val transactionId = purchase.purchaseToken

        val purchaseEntity: DbPurchaseAnalytics? =
            dependencies.storage.queryTrackedPurchase(transactionId)

        // Only purchases already stored but not yet reported are sent on.
        if (purchaseEntity == null || !purchaseEntity.isTrackedToDb) return

        // A purchase already tracked to services is not saved a second time.
        if (purchaseEntity.isTrackedToServices) return

        dependencies.tracker.savePurchase(
            amount = product.pricing.amount,
            currency = product.pricing.currency,
            transactionId = transactionId,
            orderId = verified.orderId,
            customId = null,
            sandbox = false,
        )

        // Runs only after savePurchase returns; if that throws, the storage call is skipped.
        dependencies.storage.backendConfirmed(transactionId)
    }

    /**
     * Loads offers for the given keys through FetchProductsAction under the mutex. Any
     * non-cancellation exception is logged, tracked and answered as a BillingError response.
     */
    suspend fun fetchProducts(ids: List<ProductKey>) : ConfirmResponse {
        val name = "fetchProducts(by ids)"
        val operationScope = "fetch"
        val result = try {
            Result.success(
                mutex.withLock {
                    withContext(
                        dependencies.coroutineContexts.logicContext.value
                    ) {
                        FetchProductsAction(this@PurchaseSync, name, ids, operationScope).run()
                    }
                }
            )
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the caller's coroutine is cancelled rather than getting
            // an error response.
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
        // A successful action result is returned as is; only on failure does the error branch
        // build a response from the exception's message.
        return result.getOrNull() ?: run {
            val exception = result.exceptionOrNull()
            dependencies.logger.logException("[GoogleBilling][$name]", exception)
            val msg = "$name, exception: ${exception?.message}"
            return handleError(BillingError(msg), name, operationScope, true)
        }
    }

    /**
     * Returns the purchases the store reports as paid and acknowledged, grouped into in-app
     * product ids and subscription infos, under the mutex.
     */
    suspend fun queryPurchasedProducts(): ConfirmResponse {
        val tag = "queryPurchasedProducts"
        val op = "fetch confirmed"

        return try {
            mutex.withLock {
                withContext(dependencies.coroutineContexts.logicContext.value) {
                    queryPurchasesAndProducts(tag, op)
                }
            }
        } catch (e: CancellationException) {
            // Cancellation is passed on instead of being turned into an error outcome
            throw e
        } catch (e: Throwable) {
            dependencies.logger.logException("[GoogleBilling][$tag]", e)
            val error = BillingError("$tag, exception: ${e.message}")
            handleError(error, tag, op, true)
        }
    }

    // Queries purchases per product type, acknowledges the purchased ones that are still open
    // and, if enabled, resolves their product details and reports them.
    suspend fun queryPurchasesAndProducts(
        tag: String,
        operation: String
    ): ConfirmResponse {
        // Both lists stay empty if a product type is never reached because an earlier type
        // returned early.
        var inAppPurchases = emptyList<Purchase>()
        var subscriptionPurchases = emptyList<Purchase>()
        // Product types are handled one after another. The first query or details failure returns
        // at once, and results already gathered for earlier types are discarded.
        ProductType2.values().forEach { productType ->
            val (billingResult, purchases) =
                dependencies.billingClient.queryPurchases(productType)

            val callback = "$tag, query purchases ${productType.value}"
            val purchasesFailure = if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                null
            } else {
                val error = BillingErrorMapper.map(billingResult, callback)
                // A canceled query is logged and answered without an sk_exception event; any other
                // error goes through handleError and is tracked.
                if (error.code == BillingErrorCode.Canceled) {
                    dependencies.logger.log("GoogleBilling", tag, "error=$error operation=$operation")
                    ConfirmResponse(error)
                } else {
                    handleError(error, tag, operation, true)
                }
            }
            if (purchasesFailure != null) {
                return purchasesFailure
            }
            val purchased = purchases.filter {
                it.purchaseState == Purchase.PurchaseState.PURCHASED
            }
            // A purchase whose acknowledgement fails is left out.
            val acknowledged = purchased.filter {
                // Acknowledging happens inside the filter as a side effect. Each unacknowledged
                // paid purchase triggers one store call, and a failure only drops that purchase
                // from this answer.
                if (!it.isAcknowledged) {
                    // Acknowledgement counts as successful only when the store answers OK.
                    dependencies.billingClient.acknowledge(it.purchaseToken).responseCode == BillingResponseCode.OK
                } else {
                    true
                }
            }
            // Flattens the product ids of the kept purchases. For example, purchases with products
            // [a] and [b, c] give [a, b, c]; an id shared by two purchases appears twice.
            val productIds = acknowledged.asSequence()
                .map { passThrough(it) }
                .flatten()
                .map { identity(it) }
                .toList()
            var result: List<Purchase> = acknowledged
            // With details disabled or no ids, the acknowledged purchases are answered without
            // reporting or verification.
            if (this.fetchProductDetails && productIds.isNotEmpty()) {
                val (productsResult, productDetailsList) =
                    dependencies.billingClient.queryProductDetails(productIds, productType)

                val productsCallback = "$tag, query products ${productType.value}"
                val productsFailure = if (productsResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    null
                } else {
                    val error = BillingErrorMapper.map(productsResult, productsCallback)
                    if (error.code == BillingErrorCode.Canceled) {
                        dependencies.logger.log("GoogleBilling", tag, "error=$error operation=$operation")
                        ConfirmResponse(error)
                    } else {
                        handleError(error, tag, operation, true)
                    }
                }
                if (productsFailure != null) {
                    return productsFailure
                }
                // Offers that ProductMapper cannot map are dropped; a null details list leaves
                // offers null, so no offer is found for any id.
                val offers = productDetailsList?.mapNotNull { details ->
                    ProductMapper.map(details, null, productType)
                }
                // A purchase is dropped as soon as reporting one of its offers yields DroppedResult.
                result = acknowledged.filter { purchase ->
                    purchase.products.mapNotNull { id ->
                        offers?.firstOrNull { it.id == id }
                    }.all { offer ->
                        reportPurchase(purchase, offer) != DroppedResult
                    }
                }
            }
            // Each type's result overwrites its own list, so each list holds only the last pass
            // for that type.
            if (productType == ProductType2.Subscription) {
                subscriptionPurchases = result
            } else {
                inAppPurchases = result
            }
        }
        // In-app purchases contribute only their product ids, in purchase order.
        val products = inAppPurchases.map {
            it.products
        }.flatten()
        // Each subscription purchase yields one entry per product id, sharing the purchase time
        // and token. For example, a purchaseTime of 1000 becomes a startDate of 1000 milliseconds.
        val subs = subscriptionPurchases.map { p ->
            p.products.map { id ->
                BillingSubscriptionInfo(
                    subscriptionId = id,
                    startDate = p.purchaseTime.milliseconds,
                    transactionId = p.purchaseToken,
                )
            }
        }.flatten()
        return ConfirmResponse(FlowOutput(products, subs))
    }

    // Locks the mutex, runs the restore on the logic context, reports any failure,
    // then starts the post-restore task.
    suspend fun restorePurchases(): ConfirmResponse {
        val action = "restorePurchases"
        val logLabel = "restore"
        val result = try {
            mutex.withLock {
                withContext(dependencies.coroutineContexts.logicContext.value) {
                    queryPurchasesAndProducts(action, logLabel)
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            dependencies.logger.logException("[$TAG][$action]", e)
            handleError(
                BillingError("$action, exception: ${e.message}"),
                action,
                logLabel,
                true,
            )
        }
        // The retry is launched in the dependencies' scope after the mutex is released and after
        // an error too. It does not take the mutex and is not awaited.
        dependencies.scope.launch { postRestoreTask() }
        return result
    }

    private suspend fun postRestoreTask() {
        // Restore is passed as the reason; it only reaches the log line.
        retryFailedConfirmationsInternal(RetryReason.Restore)
    }

    /**
     * Runs one purchase flow under the mutex, so a second purchase call waits until the first flow
     * has been answered.
     */
    suspend fun purchase(
        productKey: ProductKey,
        request: DbPurchaseRequest,
    ): ConfirmResponse {
        val tag = "purchase"
        val operation = "purchase"
        return try {
            mutex.withLock {
                withContext(dependencies.coroutineContexts.logicContext.value) {
                    launchPurchase(tag, productKey, request, operation)
                }
            }
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Throwable) {
            dependencies.logger.logException("[GoogleBilling][$tag]", exception)
            handleError(
                BillingError("$tag, exception: ${exception.message}"),
                tag,
                operation,
                true
            )
        }
    }

    /**
     * Launches the store's purchase flow for the product on the game's activity and waits for the
     * store's answer. The request is kept (t5) before the flow starts; a paid purchase is reported,
     * validated at the backend and answered as the purchased item, to be accepted by the game.
     */
    private suspend fun launchPurchase(tag: String, productKey: ProductKey, request: DbPurchaseRequest, operation: String): ConfirmResponse {
        // FetchProductsAction is called directly because the mutex is already held and
        // fetchProducts would try to lock it again.
        val products = FetchProductsAction(this, tag, listOf(productKey), operation).run()
        if (products.error != null) return products
        val offer = products.offers?.firstOrNull()
            ?: return handleError(BillingError("$tag, no product ${productKey.id}", BillingErrorCode.ProductNotFound), tag, operation, true)
        val activity = dependencies.appState.currentActivityRef?.get()
            ?: return handleError(BillingError("$tag, no activity", BillingErrorCode.NoActivity), tag, operation, true)
        // The request is stored before the flow starts. After a paid purchase, updatePurchaseId
        // links it to the token so processPurchase can find it by token.
        dependencies.storage.savePurchaseRequest(request)
        val flow = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(offer.details)
        offer.offerToken?.let { flow.setOfferToken(it) }
        // The deferred is set before the flow launches, so an update arriving while
        // launchBillingFlow is still running reaches this flow and not the listener.
        val answer = CompletableDeferred<Pair<BillingResult, List<Purchase>?>>().also { pendingPurchase = it }
        try {
            val launched = dependencies.billingClient.launchBillingFlow(
                activity,
                BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(flow.build())).build(),
            )
            if (launched.responseCode != BillingResponseCode.OK) return fail(BillingErrorMapper.map(launched, "$tag, launch"), tag, operation)
            // Suspends until onPurchasesUpdated completes the deferred, holding the mutex all the
            // while; nothing here times out.
            val (result, purchases) = answer.await()
            if (result.responseCode != BillingResponseCode.OK) return fail(BillingErrorMapper.map(result, "$tag, result"), tag, operation)
            // Only a purchase that contains the requested product id counts; other purchases in
            // the same update are ignored here.
            val purchase = purchases?.find { productKey.id in it.products }
                ?: return handleError(BillingError("$tag, no purchase of ${productKey.id}", BillingErrorCode.Interrupted), tag, operation, true)
            // A purchase that is not PURCHASED, such as one still pending, answers with the
            // Pending code and no tracking or verification.
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                return fail(BillingError("$tag, purchase pending", BillingErrorCode.Pending), tag, operation)
            }
            dependencies.storage.updatePurchaseId(request, purchase.purchaseToken)
            // Tracker reporting runs before verification, so it happens even if the backend then
            // drops the purchase.
            processPurchase(offer, purchase)
            // Only DroppedResult fails the flow; a null or other non-verified answer still returns
            // the purchase item.
            if (reportPurchase(purchase, offer) == DroppedResult) {
                return handleError(BillingError("$tag, verification failed", BillingErrorCode.VerificationFailed), tag, operation, true)
            }
            return ConfirmResponse(listOf(purchaseItem(purchase, offer)))
        } finally {
            // Clearing runs on every exit, including early returns, exceptions and cancellation,
            // so later updates go to the listener.
            pendingPurchase = null
        }
    }

    /**
     * Runs PurchaseQueryCoroutine under the mutex on the logic context, with the same error
     * handling as the other locked operations.
     */
    suspend fun queryNonConfirmedPurchases(): ConfirmResponse {
        val tag = "queryNonConfirmedPurchases"
        val operation = "fetch non confirmed"
        return try {
            mutex.withLock {
                withContext(dependencies.coroutineContexts.logicContext.value) {
                    PurchaseQueryCoroutine(this@PurchaseSync, tag, operation).run()
                }
            }
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Throwable) {
            dependencies.logger.logException("[GoogleBilling][$tag]", exception)
            handleError(
                BillingError("$tag, exception: ${exception.message}"),
                tag,
                operation,
                true
            )
        }
    }

    /**
     * Acknowledges or consumes one owned purchase under the mutex; exceptions are tracked under
     * the accept operation.
     */
    suspend fun confirmPurchase(transactionId: String, type: BillingProductType): ConfirmResponse {
        return try {
            mutex.withLock {
                withContext(dependencies.coroutineContexts.logicContext.value) { confirmPurchaseInternal(transactionId, type) }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            dependencies.logger.logException("[GoogleBilling][confirmPurchase]", e)
            val googleBillingError = BillingError("confirmPurchase, exception: ${e.message}")
            handleError(googleBillingError, "confirmPurchase", "accept", true)
        }
    }

    /**
     * Confirms the purchase whose token equals transactionId; returns ConfirmResponse(true) only
     * after acknowledge or consume returns OK.
     */
    private suspend fun confirmPurchaseInternal(transactionId: String, type: BillingProductType): ConfirmResponse {
        val op = "confirmPurchaseInternal"
        val operation = "accept"
        log(op, "transactionId=$transactionId type=${type.code}")
        // Only purchases of the type that matches the given product type are searched.
        val (r, purchases) = dependencies.billingClient.queryPurchases(ProductTypeMapper.mapPurchaseType(type))
        if (r.responseCode != BillingResponseCode.OK) {
            val error = BillingErrorMapper.map(r, "$op, query purchases")
            if (error.code == BillingErrorCode.Canceled) {
                log(op, "error=$error operation=$operation")
                return ConfirmResponse(error)
            }
            return handleError(error, op, operation, true)
        }
        // An unknown token and an unpaid purchase both answer NotOwned, told apart only by the
        // message.
        val purchase = purchases.firstOrNull { it.purchaseToken == transactionId } ?: return handleError(BillingError(code = BillingErrorCode.NotOwned, message = "No purchase"), op, operation, true)
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            return handleError(BillingError(code = BillingErrorCode.NotOwned, message = "Not purchased"), op, operation, true)
        }
        // Non-consumable products are acknowledged, consumables are consumed
        val result = when(type) {
            BillingProductType.NonConsumable, BillingProductType.Subscription -> {
                // A second confirmation of an acknowledged purchase answers an error built without
                // an explicit code and makes no store call. Consumables skip this check.
                if (purchase.isAcknowledged) {
                    log(op, "The product has already been acknowledged ($transactionId)")
                    return handleError(BillingError(message = "Already acknowledged"), op, operation, true)
                }
                dependencies.billingClient.acknowledge(transactionId)
            }
            BillingProductType.Consumable -> {
                dependencies.billingClient.consume(transactionId)
            }
        }
        if (result.responseCode != BillingResponseCode.OK) {
            val error = BillingErrorMapper.map(result, "$op, $operation purchase")
            if (error.code == BillingErrorCode.Canceled) {
                log(op, "error=$error operation=$operation")
                return ConfirmResponse(error)
            }
            return handleError(error, op, operation, true)
        }
        return ConfirmResponse(true)
    }

    /**
     * Replays every stored failed confirmation. Consumables are consumed and all other types
     * acknowledged; items whose error code falls in the kept set are written back, and the rest
     * are completed. It does not take the mutex.
     */
    suspend fun retryFailedConfirmationsInternal(operation: RetryReason): RetryResult {
        val tag = "retryFailedConfirmationsInternal"
        return try {
            dependencies.logger.log("GoogleBilling", tag, "reason=$operation")

            val failedRepository = dependencies.failedConfirmationRepository
            val failedItems = failedRepository.loadFailedConfirmations()

            if (failedItems.isEmpty()) {
                dependencies.logger.log("GoogleBilling", tag, "nothing to accept")
                return NothingToRetry
            }

            val remaining = mutableListOf<DbFailedConfirmation>()

            for (item in failedItems) {
                val productType = item.productType
                val token = item.purchaseToken

                val result = if (productType == BillingProductType.Consumable) {
                    dependencies.billingClient.consume(token)
                } else {
                    dependencies.billingClient.acknowledge(token)
                }

                // A null response means the store answered OK; a canceled answer is logged but not
                // tracked.
                val response = when (result.responseCode) {
                    BillingResponseCode.OK -> null

                    else -> {
                        val error = BillingErrorMapper.map(result, "$tag, confirm ${productType.code}")
                        if (error.code != BillingErrorCode.Canceled) {
                            handleError(error, tag, "accept", true)
                        } else {
                            dependencies.logger.log("GoogleBilling", tag, "error=$error operation=accept")
                            ConfirmResponse(error)
                        }
                    }
                }

                // Errors with these codes are kept to be retried later
                when (response?.error?.code?.ordinal) {
                    // A successful item has a null ordinal and takes the else branch, so it is
                    // completed. Any error outside the listed ordinals is also completed and not
                    // retried.
                    4, in 15..19 -> remaining.add(item)

                    else -> failedRepository.completeConfirmation(token, productType)
                }
            }

            // Stores the items kept in this pass; it is skipped if an earlier step threw.
            failedRepository.saveFailedConfirmations(remaining)

            if (remaining.isEmpty()) PermanentFailure else GracefulFailure
        } catch (t: Throwable) {
            // Cancellation is rethrown. Any other exception is logged and answered as
            // GracefulFailure, and items completed before it stay completed.
            if (t is CancellationException) throw t
            dependencies.logger.logException("[GoogleBilling][$tag]", t)
            GracefulFailure
        }
    }

    /**
     * Unlike the other locked operations, this one has no catch, so exceptions reach the caller
     * instead of becoming an error response.
     */
    suspend fun queryCountryCode(): ConfirmResponse = mutex.withLock {
        withContext(dependencies.coroutineContexts.logicContext.value) { CountryCodeQuery(this@PurchaseSync, false).queryCountryCode() }
    }

    /**
     * Builds the purchased item from the Google store type, the offer id and the purchase's order
     * id, original JSON, signature and token.
     */
    fun purchaseItem(purchase: Purchase, offer: ProductOffer) = PurchaseItem(
        PurchaseRecord(StoreType.Google, offer.id, purchase.orderId, null, purchase.originalJson, purchase.signature, purchase.purchaseToken),
        offer,
    )

    /**
     * A canceled call is only logged; other errors go through handleError.
     */
    private fun fail(error: BillingError, tag: String, operation: String): ConfirmResponse {
        // Used where the store itself answered with an error code: a user cancel is logged and
        // returned without an sk_exception event.
        if (error.code != BillingErrorCode.Canceled) return handleError(error, tag, operation, true)
        log(tag, "error=$error operation=$operation")
        return ConfirmResponse(error)
    }

    /**
     * Logs a failed operation and answers it; with report, it is also tracked as an sk_exception
     * event.
     */
    fun handleError(error: BillingError, tag: String, operation: String, report: Boolean): ConfirmResponse {
        // The error is always logged and returned inside the response; the report flag only
        // controls whether the analytics event is sent.
        log(tag, "error=$error operation=$operation")
        if (report) {
            dependencies.analytics.track("sk_exception", strParam1 = "GoogleBilling $operation", strParam2 = error.message)
        }
        return ConfirmResponse(error)
    }

    fun log(tag: String, message: String) {
        dependencies.logger.log(TAG, tag, message)
    }

    companion object {
        private const val TAG = "GoogleBilling"

        @JvmStatic
        fun passThrough(purchase: Purchase): List<String> {
            return purchase.products
        }

        @JvmStatic
        fun identity(value: String): String {
            return value
        }
    }
}
