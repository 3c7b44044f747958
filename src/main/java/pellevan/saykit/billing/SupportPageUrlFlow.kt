package pellevan.saykit.billing

import kotlinx.coroutines.flow.FlowCollector

/**
 * The support view model's state: the address of its page, for its request id and extra.
 */
class SupportPageUrlFlow(private val viewModel: SupportViewModel) : suspend (FlowCollector<String>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<String>) {
        val url = viewModel.repository.pageUrl(viewModel.requestId, viewModel.savedStateHandle.get<String>("ARG_EXTRA"))
        collector.emit(viewModel.resultMapper.map(url))
    }
}
