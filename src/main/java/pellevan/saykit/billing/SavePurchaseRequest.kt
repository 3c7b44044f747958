package pellevan.saykit.billing

import pellevan.saykit.feature.purchase.data.db.model.DbPurchaseRequest

internal suspend fun BillingAdapter.savePurchaseRequest(request: DbPurchaseRequest) {
    SayKitLogger.log(dependencies.logger(), "BillingStorage", "addPurchaseRequest", "input=$request")
    // Trims the stored requests for this store, with 200 as the deleteOldest limit, before the new
    // request is added.
    dependencies.purchaseRequestDao().deleteOldest(
        request.store(),
        200,
    )
    dependencies.purchaseRequestDao().insert(request)
}
