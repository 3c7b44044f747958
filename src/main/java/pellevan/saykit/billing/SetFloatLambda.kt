/*
 * When invoked, stores the captured float for the owner via InstallTimeStore.
 */
package pellevan.saykit.billing

class SetFloatLambda(
    private val owner: FloatHolder,
    private val value: Float
) {
    suspend fun invoke() {
        InstallTimeStore.setFloat(owner, value)
    }
}
