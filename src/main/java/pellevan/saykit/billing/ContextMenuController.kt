/*
 * Reads the runtime context-menu flag from remote config and stores it in a state flow.
 */
package pellevan.saykit.billing

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class ContextMenuController(
    parent: ActivityComponent,
) : AdsContextProvider by parent, ContextMenuHost {

    private val contextMenuEnabled = MutableStateFlow(false)

    suspend fun launchContextMenuCheck() {
        val enabled = RemoteConfigManager.config.runtime.contextMenuEnabled.isEnabled()
        // The flag is read in the caller's coroutine, but the store runs in a separate appScope
        // coroutine, so it may land after this returns.
        appScope.launch {
            contextMenuEnabled.value = enabled
        }
    }

}
