/*
 * Declares what an SDK integration needs: settings, ad state source, Android context, coroutine
 * scope and contexts, logger, clock and system info. An implementation supplies each one.
 */
package pellevan.saykit.billing;

import android.content.Context;

import kotlinx.coroutines.CoroutineScope;

import pellevan.shared.platform.SystemInfo;

public interface SdkDependencies {
    public abstract ConfigProvider2 getSettings();

    public abstract AdStateSource getAdStateSource();

    public abstract Context getContext();

    public abstract CoroutineScope getScope();

    public abstract CoroutineContexts2 getCoroutineContexts();

    public abstract LoggerProvider getLogger();

    public abstract Observer2 getClock();

    public abstract SystemInfo getSystemInfo();
}
