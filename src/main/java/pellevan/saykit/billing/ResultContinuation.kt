/*
 * Resumes by calling the owner's refresh and returning its result.
 */
package pellevan.saykit.billing

class ResultContinuation(
    private val owner: RefreshOwner
) {
    suspend fun resume() = owner.refresh()
}
