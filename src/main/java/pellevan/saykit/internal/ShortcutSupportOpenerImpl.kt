package pellevan.saykit.internal

import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import pellevan.saykit.SayKitSupportCallback

/**
 * Opens the support page from the launcher's support shortcut, as a request of its own.
 */
class ShortcutSupportOpenerImpl(val dependencies: Dependencies) {
    interface Dependencies {
        val idGenerator: () -> UUID
        val scope: CoroutineScope
        val supportPageOpener: SupportPageOpenerImpl
    }

    suspend fun open(callback: SayKitSupportCallback?) {
        dependencies.supportPageOpener.open(callback, dependencies.idGenerator().toString(), null)
    }
}
