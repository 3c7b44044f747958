/*
 * Has the owner's batch builder, cast to AnalyticsBatchBuilder, build a batch from the list within
 * the timeout.
 */
package pellevan.saykit.billing

internal class ListSubmitLambda(
    private val owner: EventSender,
    private val list: List<Any?>,
    private val timeout: Long
) {
    suspend operator fun invoke(): Any? {
        return (owner.deps.batchBuilder as AnalyticsBatchBuilder).build(
            list,
            timeout
        )
    }
}
