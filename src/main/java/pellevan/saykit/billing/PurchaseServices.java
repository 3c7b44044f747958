/*
 * Interface that gives the purchase feature what it uses: its analytics, validation, product-info
 * and request DAOs, a logger, a DataStore, the billing client provider, coroutine contexts and
 * Gson.
 */
package pellevan.saykit.billing;

import androidx.datastore.core.DataStore;

import com.google.gson.Gson;

import pellevan.saykit.feature.purchase.data.db.dao.BillingProductInfoDao;
import pellevan.saykit.feature.purchase.data.db.dao.PurchaseAnalyticsDao;
import pellevan.saykit.feature.purchase.data.db.dao.PurchaseRequestDao;
import pellevan.saykit.feature.purchase.data.db.dao.PurchaseValidationDao;

public interface PurchaseServices {
    PurchaseAnalyticsDao getAnalyticsDao();

    PurchaseValidationDao getValidationDao();

    LoggerProvider getLogger();

    DataStore getDataStore();

    BillingClientProvider getBillingClient();

    BillingProductInfoDao getProductInfoDao();

    CoroutineContexts2 getCoroutineContexts();

    PurchaseRequestDao getPurchaseRequestDao();

    Gson getGson();
}
