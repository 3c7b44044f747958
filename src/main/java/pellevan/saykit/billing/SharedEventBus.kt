package pellevan.saykit.billing

import kotlinx.coroutines.flow.MutableSharedFlow

internal class SharedEventBus(
    private val delegate: ActivityComponent
) : EventBusComponent, WebShopMonitorHost {

    /**
     * With no replay or buffer, emit waits for every subscriber and drops events when none exist.
     */
    @JvmField
    val events = MutableSharedFlow<Any?>()

    @JvmField
    var pendingCallback: DeepLinkData? = null

    override val coroutineScope by delegate::coroutineScope
    override val dispatchers: DeepLinkHandler by delegate::dispatchers
    override val logger: AdStateSource by delegate::logger
    override val settingsProvider: LoggerProvider by delegate::settingsProvider

}
