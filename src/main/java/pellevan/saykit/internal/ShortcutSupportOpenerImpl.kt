package pellevan.saykit.internal

import kotlinx.coroutines.CoroutineScope
import pellevan.saykit.SayKitSupportCallback

class ShortcutSupportOpenerImpl {
    interface Dependencies {
        val scope: CoroutineScope
    }

    val dependencies: Dependencies get() = TODO("support")

    suspend fun open(callback: SayKitSupportCallback?): Unit = TODO("support")
}
