package pellevan.saykit.internal

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * The contexts SayKit runs on: main for the UI, io for files and network, default for computing,
 * and logic, one thread at a time, for the SDK's own state.
 */
class CoroutineContextsImpl {
    val mainContext: Lazy<CoroutineContext> = lazy { Dispatchers.Main }
    val ioDispatcher: Lazy<CoroutineDispatcher> = lazy { Dispatchers.IO }
    val defaultDispatcher: Lazy<CoroutineDispatcher> = lazy { Dispatchers.Default }
    val logicContext: Lazy<CoroutineContext> = lazy { Dispatchers.Default.limitedParallelism(1) }
}
