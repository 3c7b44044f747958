/*
 * Lists what the purchase code obtains: a DataStore, logging, services, coroutine contexts, the
 * purchase DAO and a Gson instance.
 */
package pellevan.saykit.billing;

import androidx.datastore.core.DataStore;

import com.google.gson.Gson;

import pellevan.saykit.feature.purchase.data.db.dao.SayPayPurchaseDao;

public interface PurchaseComponent {
   DataStore getDataStore();

   LoggerProvider getLogger();

   Callback3 getServices();

   CoroutineContexts2 getCoroutineContexts();

   SayPayPurchaseDao getPurchaseDao();

   Gson getGson();
}
