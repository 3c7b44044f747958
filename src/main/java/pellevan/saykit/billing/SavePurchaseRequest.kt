/*
 * Logs a purchase request, asks the DAO to trim that store's oldest requests with a limit of 200,
 * then inserts the new request.
 */
package pellevan.saykit.billing

import pellevan.saykit.feature.purchase.data.db.model.DbPurchaseRequest

internal suspend fun BillingAdapter.savePurchaseRequest(request: DbPurchaseRequest) {
    dependencies.logger.log("BillingStorage", "addPurchaseRequest", "input=$request")
    dependencies.getBillingDatabase().purchaseRequestDao().deleteOldest(
        request.store,
        200,
    )
    dependencies.getBillingDatabase().purchaseRequestDao().insert(request)
}
