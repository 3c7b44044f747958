/*
 * Marks a type that can supply an Android Context.
 */
package pellevan.saykit.billing;

import android.content.Context;

public interface ContextProvider {
   Context getContext();
}
