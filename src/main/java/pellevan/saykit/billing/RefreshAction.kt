/*
 * Suspending wrapper that delegates the refresh to its owner.
 */
package pellevan.saykit.billing

class RefreshAction(private val owner: RefreshOwner) {
    suspend fun run() { owner.refresh() }
}
