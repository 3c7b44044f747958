/*
 * Supplies a DataStore, a Gson instance, coroutine contexts and a storage object.
 */
package pellevan.saykit.billing;

import androidx.datastore.core.DataStore;

import com.google.gson.Gson;

public interface JsonStorageProvider {
    DataStore getDataStore();
    Gson getGson();
    CoroutineContexts2 getCoroutineContexts();
    LoggerProvider getStorage();
}
