package pellevan.saykit.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;

import pellevan.saykit.feature.purchase.data.db.dao.FailedConfirmationDao;

/**
 * Runs confirmation storage on the IO dispatcher and forwards the dependency getters to the
 * wrapped component.
 */
public final class FailedConfirmationRepository implements BillingClientProvider, FailedConfirmationStore {
    public final FailedConfirmationStore delegate;

    public FailedConfirmationRepository(@NonNull ActivityComponent delegate) {
        this.delegate = delegate;
    }

    @Nullable
    public Object saveFailedConfirmations(@NonNull List params, @NonNull RetryContinuation3 continuation) {
        CoroutineDispatcher ctx;

        ctx = (CoroutineDispatcher)((DispatcherProvider)delegate.getCoroutineContexts()).ioDispatcher.getValue();

        Object result = BuildersKt.withContext(
                ctx,
                new SaveConfirmationsAction(this, params, null),
                continuation
        );

        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    @Nullable
    public Object loadFailedConfirmations(@NonNull RetryContinuation3 continuation) {
        CoroutineDispatcher ctx = (CoroutineDispatcher)((DispatcherProvider)delegate.getCoroutineContexts()).ioDispatcher.getValue();
        return BuildersKt.withContext(ctx, new LoadConfirmationsAction(this, null), continuation);
    }

    @Override
    @NonNull
    public LoggerProvider getLogger() {
        return delegate.getLogger();
    }

    @Override
    @NonNull
    public Callback3 getPurchaseApi() {
        return delegate.getPurchaseApi();
    }

    @Override
    @NonNull
    public CoroutineContexts2 getCoroutineContexts() {
        return delegate.getCoroutineContexts();
    }

    @Override
    @NonNull
    public FailedConfirmationDao getFailedConfirmationDao() {
        return delegate.getFailedConfirmationDao();
    }
}
