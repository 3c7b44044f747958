/*
 * Invoking it simply calls the owner's state function and discards nothing else.
 */
package pellevan.saykit.billing

class InvokeFunctionLambda(
    private val owner: SayPayBilling
) {
    suspend fun invoke() {
        owner.state()
    }
}
