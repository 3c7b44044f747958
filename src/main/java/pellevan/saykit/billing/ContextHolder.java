/*
 * Gives code that needs it access to an Android Context.
 */
package pellevan.saykit.billing;

import android.content.Context;

public interface ContextHolder {
    Context getContext();
}
