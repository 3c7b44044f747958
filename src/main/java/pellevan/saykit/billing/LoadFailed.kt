/*
 * Ad event for a failed load, with its error, duration and fetch state.
 */
package pellevan.saykit.billing

import kotlin.time.Duration

data class LoadFailed(
    val error: ErrorInfo,
    val loadingTime: Duration,
    val isFetchCompleted: Boolean,
) : AdEvent2
