/*
 * Interface supplying a task with a logger, ad state source and coroutine contexts.
 */
package pellevan.saykit.billing;

public interface TaskServices {
    LoggerProvider getLogger();

    AdStateSource getNetwork();

    CoroutineContexts2 getCoroutineContexts();
}
