/*
 * Fetches provider state, sets the flag true, measures the difference from startTime, then passes
 * state and difference to the owner's applySync.
 */
package pellevan.saykit.billing

import kotlinx.coroutines.flow.MutableStateFlow

class SyncTimeAction(private val owner: TimeSyncOwner, private val flag: MutableStateFlow<Boolean?>, private val startTime: Long) {
    suspend fun run() {
        val state = (owner.provider.stateProvider as StateSource).fetch()
        flag.value = true
        val diff = owner.provider.timeDiffer.getDiff(startTime)
        owner.applySync(time = state, diff = diff)
    }
}
