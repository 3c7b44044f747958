/*
 * Declares what the failed-confirmation store needs: a logger, the SDK's coroutine contexts, and
 * the Room DAO that holds the confirmation rows.
 */
package pellevan.saykit.billing;

import androidx.annotation.NonNull;

import pellevan.saykit.feature.purchase.data.db.dao.FailedConfirmationDao;
import pellevan.saykit.internal.CoroutineContextsImpl;

/**
 * What FailedConfirmationRepository keeps failed confirmations (t1) with.
 */
public interface FailedConfirmationStore {
    @NonNull Logger getLogger();

    @NonNull CoroutineContextsImpl getCoroutineContexts();

    @NonNull FailedConfirmationDao getFailedConfirmationDao();
}
