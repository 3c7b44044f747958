/*
 * Starts two ad fetches at once in the caller's scope; after both finish, it shows the first
 * fetch's result with a one-higher attempt index and the floor count.
 */
package pellevan.saykit.billing

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

class AsyncPrefetchLambda(private val host: AdInfo2, private val adsHost: AdLoadRequest) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Nothing is fetched when either multiAdInfo or floorList is null.
        val multiAdInfo = host.multiAdInfo ?: return
        val multiIndex = multiAdInfo.attemptIndex + 1

        val floorList = adsHost.floorList ?: return
        val multiCount = floorList.size

        val fetchFirst = scope.async { FetchFirstAdCoroutine(adsHost)() }
        val fetchSecond = scope.async { FetchSecondAdCoroutine(adsHost)() }
        fetchSecond.await()
        val activity = fetchFirst.await()
        adsHost.deps.adDisplay.show(activity, multiIndex, multiCount)
    }
}
