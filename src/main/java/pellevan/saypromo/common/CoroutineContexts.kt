package pellevan.saypromo.common

import kotlin.coroutines.CoroutineContext

/**
 * Where SayPromo's coroutines run: the UI's thread, and work off it.
 */
internal class CoroutineContexts(val ui: CoroutineContext, val io: CoroutineContext) {
    val work: CoroutineContext = io
}
