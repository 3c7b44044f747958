package pellevan.saykit.internal

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * The game's requests to rate the app: whether one was made, and each one as it is made.
 */
object RateAppRequests {
    val lock = Any()

    @Volatile
    var requested = false

    val requests = MutableSharedFlow<Unit>()
}
