/*
 * Interface for any object able to supply an Android Context.
 */
package pellevan.saykit.billing;

import android.content.Context;

public interface ContextSource {
    Context getContext();
}
