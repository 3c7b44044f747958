/*
 * Saves and loads failed purchase confirmation records, running each operation through withContext
 * on the IO dispatcher taken from the delegate's coroutine contexts. The work itself is done by
 * SaveConfirmationsAction and LoadConfirmationsAction, which receive this repository. The logger,
 * context and DAO getters forward to the delegate store, so those actions reach the DAO through
 * this object.
 */
package pellevan.saykit.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;

import pellevan.saykit.feature.purchase.data.db.dao.FailedConfirmationDao;
import pellevan.saykit.feature.purchase.data.db.model.DbFailedConfirmation;
import pellevan.saykit.internal.CoroutineContextsImpl;

public final class FailedConfirmationRepository implements FailedConfirmationStore {
    public final FailedConfirmationStore delegate;

    public FailedConfirmationRepository(@NonNull FailedConfirmationStore delegate) {
        this.delegate = delegate;
    }

    @Nullable
    public Object saveFailedConfirmations(@NonNull List<DbFailedConfirmation> params, @NonNull Continuation<? super Unit> continuation) {
        CoroutineDispatcher ctx;

        // The dispatcher is looked up on each call, so every save runs on whatever IO dispatcher
        // the delegate currently provides.
        ctx = delegate.getCoroutineContexts().getIoDispatcher().getValue();

        Object result = BuildersKt.withContext(
                ctx,
                new SaveConfirmationsAction(this, params),
                continuation
        );

        // Save has no result, so anything other than the suspension marker becomes Unit.INSTANCE,
        // while the marker itself must pass through so that the caller suspends.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    public Object loadFailedConfirmations(@NonNull Continuation<? super List<DbFailedConfirmation>> continuation) {
        CoroutineDispatcher ctx = delegate.getCoroutineContexts().getIoDispatcher().getValue();
        // Here the withContext result is returned as it is, because it is either the loaded list
        // or the suspension marker.
        return BuildersKt.withContext(ctx, new LoadConfirmationsAction(this), continuation);
    }

    @Override
    @NonNull
    public Logger getLogger() {
        return delegate.getLogger();
    }

    @Override
    @NonNull
    public CoroutineContextsImpl getCoroutineContexts() {
        return delegate.getCoroutineContexts();
    }

    @Override
    @NonNull
    public FailedConfirmationDao getFailedConfirmationDao() {
        return delegate.getFailedConfirmationDao();
    }
}
