/*
 * Adapts a flow of nullable activities into a flow of booleans that tell whether an activity is
 * present.
 */
package pellevan.saykit.billing

import android.app.Activity
import kotlinx.coroutines.flow.FlowCollector

class ActivityCheckCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Activity?> {

    override suspend fun emit(value: Activity?) {
        collector.emit(value != null)
    }
}
