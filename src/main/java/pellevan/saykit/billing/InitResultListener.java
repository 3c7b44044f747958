/*
 * Turns LevelPlay SDK initialization callbacks into a Boolean result for a suspended coroutine.
 * Success resumes it with true; failure logs the error and resumes it with false, so an init
 * failure reaches the caller as a value rather than an exception.
 */
package pellevan.saykit.billing;

import com.unity3d.mediation.LevelPlayConfiguration;
import com.unity3d.mediation.LevelPlayInitError;
import com.unity3d.mediation.LevelPlayInitListener;

import kotlinx.coroutines.CancellableContinuation;

public final class InitResultListener implements LevelPlayInitListener {
    public final CancellableContinuation continuation;
    public final LevelPlayMediator owner;

    public InitResultListener(LevelPlayMediator levelPlayMediator, CancellableContinuation cancellableContinuationImpl) {
        this.owner = levelPlayMediator;
        this.continuation = cancellableContinuationImpl;
    }

    @Override // com.unity3d.mediation.LevelPlayInitListener
    public final void onInitFailed(LevelPlayInitError error) {
        this.owner.getLogger().error("[LevelPlayMediation] Init failed: " + error);
        // The isActive check skips a continuation that was cancelled or already resumed, so a late
        // or repeated callback does not resume it a second time.
        if (this.continuation.isActive()) {
            this.continuation.resumeWith(false);
        }
    }

    @Override // com.unity3d.mediation.LevelPlayInitListener
    public final void onInitSuccess(LevelPlayConfiguration levelPlayConfiguration) {
        // Success is logged only at debug level, while failure is logged as an error with its
        // details.
        this.owner.getLogger().debug("[LevelPlayMediation] Init success");
        if (this.continuation.isActive()) {
            this.continuation.resumeWith(true);
        }
    }
}
