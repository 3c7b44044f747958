package pellevan.saykit.billing

import pellevan.saykit.feature.purchase.data.db.model.DbProductInfo
import pellevan.saykit.feature.purchase.data.db.model.DbPurchaseAnalytics
import pellevan.saykit.feature.purchase.data.db.model.DbPurchaseRequest

/**
 * The Google store's storage in the billing database: product types (t3), where each purchase was
 * reported (t4) and the game's purchase requests (t5, see savePurchaseRequest).
 */
internal class BillingAdapter(val dependencies: BillingDependencies) {
    private val database get() = dependencies.getBillingDatabase()

    suspend fun saveProducts(products: List<ProductOffer>) {
        database.productInfoDao().insert(products.mapNotNull { product -> product.productType?.let { DbProductInfo(product.id, it) } })
    }

    suspend fun queryProducts(productIds: List<String>): List<DbProductInfo> = database.productInfoDao().query(productIds)

    /**
     * The request of the purchase flow that bought purchaseToken.
     */
    suspend fun updatePurchaseId(request: DbPurchaseRequest, purchaseToken: String) {
        database.purchaseRequestDao().updatePurchaseId(request.productId, request.store, request.addedAt, purchaseToken)
    }

    suspend fun queryPurchaseStatistics(purchaseToken: String, store: StoreType): DbPurchaseRequest? =
        database.purchaseRequestDao().query(purchaseToken, store)

    suspend fun queryPurchaseRequest(productId: String): DbPurchaseRequest? =
        database.purchaseRequestDao().queryLast(productId, StoreType.Google)

    suspend fun queryTrackedPurchase(purchaseToken: String): DbPurchaseAnalytics? = database.purchaseAnalyticsDao().query(purchaseToken)

    /**
     * The purchase has been reported to SayKit's events: its request is no longer needed.
     */
    suspend fun deletePurchase(purchaseToken: String) {
        queryPurchaseStatistics(purchaseToken, StoreType.Google)?.let {
            database.purchaseRequestDao().delete(it.productId, it.store, it.addedAt)
        }
        database.purchaseAnalyticsDao().insert(DbPurchaseAnalytics(purchaseToken, isTrackedToDb = true, isTrackedToServices = false))
    }

    /**
     * The verified purchase has been reported to the outside services.
     */
    suspend fun backendConfirmed(purchaseToken: String) {
        database.purchaseAnalyticsDao().insert(DbPurchaseAnalytics(purchaseToken, isTrackedToDb = true, isTrackedToServices = true))
    }
}
