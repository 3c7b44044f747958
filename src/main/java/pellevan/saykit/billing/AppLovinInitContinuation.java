/*
 * Bridges the AppLovin SDK initialization callback into a suspended coroutine: once the SDK
 * reports that it is initialized, the waiting continuation resumes with the configuration.
 */
package pellevan.saykit.billing;

import androidx.annotation.Nullable;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import kotlinx.coroutines.CancellableContinuation;

public final class AppLovinInitContinuation implements AppLovinSdk.SdkInitializationListener {
    public final CancellableContinuation continuation;

    public AppLovinInitContinuation(CancellableContinuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onSdkInitialized(@Nullable AppLovinSdkConfiguration config) {
        // Only an active continuation is resumed, so a coroutine that was cancelled while the SDK
        // was still starting is left alone.
        if (this.continuation.isActive()) {
            this.continuation.resumeWith(config);
        }
    }
}
