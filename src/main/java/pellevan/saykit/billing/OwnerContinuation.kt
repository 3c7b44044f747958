/*
 * Resumes by calling the owner's map with a null argument.
 */
package pellevan.saykit.billing

class OwnerContinuation(
    private val owner: FlowMapper
) {
    suspend fun resume() = owner.map(null)
}
