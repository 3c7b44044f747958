/*
 * Exposes a coroutine scope, the Android context and an Analytics instance, each annotated
 * non-null.
 */
package pellevan.saykit.billing;

import android.content.Context;

import androidx.annotation.NonNull;

import kotlinx.coroutines.CoroutineScope;

public interface ScopeContextProvider {
    @NonNull CoroutineScope getScope();

    @NonNull Context getContext();

    @NonNull Analytics getAnalytics();
}
