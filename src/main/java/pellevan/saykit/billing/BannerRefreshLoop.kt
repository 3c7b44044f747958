/*
 * Each invocation makes one suspending refresh call on the given owner.
 */
package pellevan.saykit.billing

import kotlinx.coroutines.CoroutineScope

internal class BannerRefreshLoop(private val controller: RefreshOwner) {

    suspend operator fun invoke(scope: CoroutineScope) {
        controller.refresh()
    }
}
