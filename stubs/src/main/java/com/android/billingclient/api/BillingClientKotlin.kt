package com.android.billingclient.api

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/*
 * Stand-in for Play Billing's Kotlin extensions (billing-ktx), over the stand-in BillingClient:
 * each call suspends until the client's listener answers.
 */

data class ProductDetailsResult(val billingResult: BillingResult, val productDetailsList: List<ProductDetails>?)

data class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)

data class ConsumeResult(val billingResult: BillingResult, val purchaseToken: String?)

/**
 * Unlike billing-ktx, which awaits a CompletableDeferred, this stub uses suspendCoroutine, so a
 * cancelled caller stays suspended until the listener answers.
 */
suspend fun BillingClient.queryProductDetails(params: QueryProductDetailsParams): ProductDetailsResult = suspendCoroutine { continuation ->
    queryProductDetailsAsync(params) { result, details -> continuation.resume(ProductDetailsResult(result, details)) }
}

suspend fun BillingClient.queryPurchasesAsync(params: QueryPurchasesParams): PurchasesResult = suspendCoroutine { continuation ->
    queryPurchasesAsync(params) { result, purchases -> continuation.resume(PurchasesResult(result, purchases)) }
}

suspend fun BillingClient.consumePurchase(params: ConsumeParams): ConsumeResult = suspendCoroutine { continuation ->
    consumeAsync(params) { result, token -> continuation.resume(ConsumeResult(result, token)) }
}

suspend fun BillingClient.acknowledgePurchase(params: AcknowledgePurchaseParams): BillingResult = suspendCoroutine { continuation ->
    acknowledgePurchase(params) { result -> continuation.resume(result) }
}
