package pellevan.saykit.billing

import kotlinx.coroutines.CoroutineScope

/**
 * Hands the game the result of its support page: whether the player submitted an issue.
 */
class IssueSubmitJob(
    private val services: SupportServices,
    private val submitted: Boolean,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        services.callback?.onSupportResult(submitted)
    }
}
