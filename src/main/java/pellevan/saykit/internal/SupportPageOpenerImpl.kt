package pellevan.saykit.internal

import kotlinx.coroutines.CoroutineScope
import pellevan.saykit.SayKitSupportCallback

class SupportPageOpenerImpl {
    interface Dependencies {
        val idGenerator: Any
        val scope: CoroutineScope
    }

    val dependencies: Dependencies get() = TODO("support")

    suspend fun open(callback: SayKitSupportCallback?, requestId: String, extra: String?): Unit = TODO("support")
}
