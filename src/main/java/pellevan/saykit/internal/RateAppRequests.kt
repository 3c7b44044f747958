package pellevan.saykit.internal

import kotlinx.coroutines.flow.MutableSharedFlow

object RateAppRequests {
    val lock: Any get() = TODO("support")
    var requested: Boolean
        get() = TODO("support")
        set(value) = TODO("support")
    val requests: MutableSharedFlow<Unit> get() = TODO("support")
}
