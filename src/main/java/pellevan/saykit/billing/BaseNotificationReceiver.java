package pellevan.saykit.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import kotlin.Result;
import kotlin.ResultKt;

import pellevan.saykit.feature.notification.NotificationWorker;

/**
 * Turns a received broadcast into a one-time NotificationWorker job, passing the intent's action
 * under "ARG_ACTION".
 */
public abstract class BaseNotificationReceiver extends BroadcastReceiver {
    public BaseNotificationReceiver() {
        // Reading this static field forces ServiceLocator3 to initialize before any broadcast is
        // handled.
        ServiceLocator3 instance = ServiceLocator3.instance;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        Object result;
        try {
            Result.Companion companion = Result.Companion;
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(NotificationWorker.class)
                    .setInputData(new Data.Builder().put("ARG_ACTION", intent.getAction()).build())
                    .build();
            result = Result.constructor_impl(((WorkManager) ServiceLocator3.workManager.getValue()).enqueue(request));
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            result = Result.constructor_impl(ResultKt.createFailure(th));
        }
        // A failure to build or enqueue the work is logged, not thrown, so onReceive always
        // returns normally.
        Throwable th2 = Result.exceptionOrNull_impl(result);
        if (th2 != null) {
            LoggerExtensions.logError((LoggerProvider) ServiceLocator3.logger.getValue(), "BaseNotificationReceiver",
                    "onReceive", null, th2, 4);
        }
    }
}
