package pellevan.saykit.feature.notification

import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import kotlinx.coroutines.runBlocking
import pellevan.saykit.R
import pellevan.saykit.billing.NotificationIdSelector
import pellevan.saykit.billing.TriggerType
import pellevan.saykit.billing.remove
import pellevan.saykit.feature.notification.model.Notification
import pellevan.saykit.internal.AppServices
import pellevan.saykit.internal.NotificationCenter

/**
 * Runs when a notification alarm rings or the system changed (ARG_ACTION holds the broadcast's
 * action): posts the notifications that are due, moves recurring ones to their next run and
 * deletes the others; after a system change (boot, clock, time zone, app update) it also moves
 * calendar ones to their next run in the new time. Then it sets the alarm for the next one.
 */
class NotificationWorker(context: Context, parameters: WorkerParameters) : Worker(context, parameters) {
    override fun doWork(): Result {
        runBlocking { run(inputData.getString(ARG_ACTION)) }
        return Result.success()
    }

    private suspend fun run(action: String?) {
        val center = AppServices.notificationCenter
        val storage = center.storage
        val isSystemChange = action != NotificationCenter.ACTION_ALARM
        if (isSystemChange && !storage.hasAny()) return
        val now = System.currentTimeMillis()
        val posted = ArrayList<Notification>()
        for (notification in storage.getAll()) {
            val next = notification.nextTriggerTime
            if (next != null && next <= now) {
                post(notification)
                posted.add(notification)
                if (notification.isRecurring) {
                    storage.update(notification.copy(lastTriggerTime = now, nextTriggerTime = center.nextRunTime(notification, now)))
                } else {
                    storage.remove(notification.id)
                }
            } else if (isSystemChange && notification.triggerType == TriggerType.Calendar) {
                storage.update(Notification.withNextTriggerTime(notification, center.nextRunTime(notification, now)))
            }
        }
        AppServices.logger.log("NotificationWorker", "run", "action = $action, posted = ${posted.map(NotificationIdSelector.INSTANCE)}")
        center.updateAlarm()
    }

    /**
     * Posts under the notification's id as tag; opening it starts the app's launch activity with
     * the extras SayKit.handleActivityIntent reads.
     */
    private fun post(notification: Notification) {
        val context = applicationContext
        val manager = NotificationManagerCompat.from(context)
        manager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(CHANNEL_NAME).build(),
        )
        val open = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?.putExtra("saykit.notification", true)
            ?.putExtra(NotificationCenter.EXTRA_ID, notification.id)
            ?.putExtra(NotificationCenter.EXTRA_DEEPLINK, notification.deeplink)
        // icon names a drawable of the game; without one the SDK's icon shows.
        val icon = notification.icon?.let { context.resources.getIdentifier(it, "drawable", context.packageName) }
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(icon?.takeIf { it != 0 } ?: R.drawable.notification_icon)
            .setContentTitle(notification.title)
            .setContentText(notification.message)
            .setAutoCancel(true)
        if (open != null) {
            builder.setContentIntent(
                PendingIntent.getActivity(context, notification.id.hashCode(), open, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE),
            )
        }
        manager.notify(notification.id, NotificationCenter.NOTIFICATION_ID, builder.build())
    }

    companion object {
        const val ARG_ACTION = "ARG_ACTION"
        private const val CHANNEL_ID = "saykit_notifications"
        private const val CHANNEL_NAME = "Notifications"
    }
}
