package pellevan.saykit.billing;

import android.content.Context;

/**
 * Declares a single accessor that returns an Android Context to its caller.
 */
public interface ContextProvider3 {
    Context getContext();
}
