/*
 * Turns each received broadcast into a one-time background work request for NotificationWorker,
 * passing along only the intent's action.
 */
package pellevan.saykit.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;

import pellevan.saykit.feature.notification.NotificationWorker;
import pellevan.saykit.internal.AppServices;

public abstract class BaseNotificationReceiver extends BroadcastReceiver {
    public BaseNotificationReceiver() {
        // Reading this static field forces AppServices to initialize before any broadcast is
        // handled.
        AppServices instance = AppServices.INSTANCE;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        try {
            // The worker sees the action under the ARG_ACTION key; the intent's extras are not
            // forwarded.
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(NotificationWorker.class)
                    .setInputData(new Data.Builder().put("ARG_ACTION", intent.getAction()).build())
                    .build();
            AppServices.workManager.getValue().enqueue(request);
        } catch (Throwable th2) {
            AppServices.INSTANCE.getLogger().logException("[BaseNotificationReceiver][onReceive]", th2);
        }
    }
}
