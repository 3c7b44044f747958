/*
 * Lists what one component needs: logging, a coroutine scope, ad state storage, an Android Context
 * and coroutine contexts.
 */
package pellevan.saykit.billing;

import android.content.Context;

import kotlinx.coroutines.CoroutineScope;

public interface AppDependencies {
   LoggerProvider getLogger();

   CoroutineScope getScope();

   AdStateSource getPreferences();

   Context getContext();

   CoroutineContexts2 getCoroutineContexts();
}
