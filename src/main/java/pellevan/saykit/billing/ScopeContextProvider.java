package pellevan.saykit.billing;

import android.content.Context;

import androidx.annotation.NonNull;

import kotlinx.coroutines.CoroutineScope;

public interface ScopeContextProvider {
    /**
     * getCoroutineScope returns Analytics; the actual coroutine scope is getScope.
     */
    @NonNull CoroutineScope getScope();

    @NonNull Context getContext();

    @NonNull Analytics getCoroutineScope();
}
