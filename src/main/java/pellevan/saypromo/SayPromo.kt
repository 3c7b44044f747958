package pellevan.saypromo

import android.content.Context
import kotlinx.coroutines.launch
import pellevan.saypromo.ad.AdController
import pellevan.saypromo.ad.AdControllerState
import pellevan.shared.util.ignoreErrorCoroutineContext
import pellevan.shared.util.trimOrNullIfBlank

@Suppress("FunctionName")
fun SayPromo(context: Context): SayPromo {
    return context.sayPromoServiceLocator.sayPromo
}

@Suppress("FunctionName")
internal fun SayPromo(dependencies: SayPromo.Dependencies): SayPromo {
    return dependencies.sayPromoServiceLocator.sayPromo
}

@Suppress("FunctionName")
internal fun SayPromo(
    dependencies: SayPromoDependencies,
): SayPromo {
    // Delegation exposes every dependency as a member, so coroutineScope, filesManager and the
    // rest are used unqualified.
    return object : SayPromo, SayPromoDependencies by dependencies {
        init {
            // Drop stale cached creatives and prefetch the advertising id in the background
            coroutineScope.launch(
                coroutineContexts.work + ignoreErrorCoroutineContext
            ) {
                filesManager.clearAllCreatives()
            }

            // A separate launch, so the prefetch never waits for the creative cleanup.
            coroutineScope.launch(
                coroutineContexts.work + ignoreErrorCoroutineContext
            ) {
                advertisingIdManager.getOrLoad()
            }
        }

        private fun createSayPromoAd(
            placeId: String,
            bidResponse: String?,
        ): SayPromoAd {
            // Every ad gets a fresh id and its own AdController, so ads share no state.
            val adId = idGenerator.generate(20)
            return SayPromoAd(
                adController = AdController(
                    initialState = AdControllerState.Empty(
                        placeId = placeId,
                        adId = adId,
                        bidResponse = bidResponse,
                    ),
                    dependencies = createAdControllerDependencies(),
                ),
            )
        }

        override fun createAd(placeId: String): SayPromoAd {
            val trimmedPlaceId = placeId.trimOrNullIfBlank()
            // Input is trimmed first, so " main " becomes "main"; blank input throws
            // IllegalArgumentException.
            require(trimmedPlaceId != null) { "placeId is null or blank" }
            return createSayPromoAd(
                placeId = trimmedPlaceId,
                bidResponse = null,
            )
        }

        override fun createAd(placeId: String, bidResponse: String): SayPromoAd {
            val trimmedPlaceId = placeId.trimOrNullIfBlank()
            require(trimmedPlaceId != null) { "placeId is null or blank" }
            val trimmedBidResponse = bidResponse.trimOrNullIfBlank()
            // A bid response must also be non-blank; the other overload passes null instead.
            require(trimmedBidResponse != null) { "bidResponse is null or blank" }
            return createSayPromoAd(
                placeId = trimmedPlaceId,
                bidResponse = trimmedBidResponse,
            )
        }

        override fun generateToken(callback: SayPromoTokenCallback) {
            // The token arrives through the callback, not a return value.
            tokenLoader.load(callback)
        }
    }
}
