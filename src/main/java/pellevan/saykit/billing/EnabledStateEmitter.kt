/*
 * Sends the stored enabled int, converted through asFlag, into the owner's enabledFlow.
 */
package pellevan.saykit.billing

class EnabledStateEmitter(
    val owner: FlowOwner,
    val enabled: Int
) {
    suspend fun emit() {
        owner.enabledFlow.emit(enabled.asFlag)
    }
}
