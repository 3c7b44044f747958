/*
 * Declares a single accessor for the coroutine contexts a component supplies.
 */
package pellevan.saykit.billing;

public interface CoroutineContextsProvider {
    CoroutineContexts2 getCoroutineContexts();
}
