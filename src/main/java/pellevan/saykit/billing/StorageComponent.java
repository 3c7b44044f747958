/*
 * Declares the services that storage code relies on: logger, dispatchers, events tracker, shared
 * preferences, date formatting, current duration, cache, session and config stores, a dedicated
 * storage coroutine scope and a billing store typed as Sink.
 */
package pellevan.saykit.billing;

import android.content.SharedPreferences;

import kotlinx.coroutines.CoroutineScope;

import pellevan.shared.common.DateTimeFormatter;
import pellevan.shared.platform.CurrentDuration;

public interface StorageComponent {
    public abstract LoggerProvider getLogger();

    public abstract PlatformBridge getDispatchers();

    public abstract Analytics getEventsTracker();

    public abstract SharedPreferences getPreferences();

    public abstract DateTimeFormatter getDateTimeFormatter();

    public abstract CurrentDuration getCurrentDuration();

    public abstract CacheStore getCacheStore();

    public abstract SessionStore getSessionStore();

    public abstract ConfigStore getConfig();

    public abstract CoroutineScope getStorageScope();

    public abstract Sink getBillingStore();
}
