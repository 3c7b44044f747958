/*
 * Flow collector tied to an offerwall activity that closes the activity when a Finished state
 * arrives.
 */
package pellevan.saykit.billing;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

import pellevan.saykit.feature.offerwall.OfferwallActivity;

public final class OfferwallFinisher implements FlowCollector {
    public final OfferwallActivity activity;

    public OfferwallFinisher(OfferwallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object emit(Object state, Continuation continuation) {
        if (!(state instanceof Finished)) throw new NoWhenBranchMatchedException();
        activity.finish();
        return Unit.INSTANCE;
    }
}
