/*
 * Declares the services that storage-backed code uses: directory provider, storage directories,
 * events tracker, dispatchers, logger, a coroutine scope and shared preferences.
 */
package pellevan.saykit.billing;

import android.content.SharedPreferences;

import kotlinx.coroutines.CoroutineScope;

public interface ServiceComponent2 {
    public abstract DirectoryProvider getDirectoryProvider();

    public abstract Analytics getEventsTracker();

    public abstract PlatformBridge getDispatchers();

    public abstract StorageDirectories getStorage();

    public abstract LoggerProvider getLogger();

    public abstract CoroutineScope getScope();

    public abstract SharedPreferences getPreferences();
}
