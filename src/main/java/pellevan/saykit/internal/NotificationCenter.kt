package pellevan.saykit.internal

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationManagerCompat
import androidx.room.Room
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonParser
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import pellevan.saykit.billing.CalendarSchedule
import pellevan.saykit.billing.DefaultScheduleCalculator
import pellevan.saykit.billing.IntervalSchedule
import pellevan.saykit.billing.Logger
import pellevan.saykit.billing.NotificationStorage
import pellevan.saykit.billing.PushTokenSubscriber
import pellevan.saykit.billing.RemoteConfigManager
import pellevan.saykit.billing.ScheduleCalculator
import pellevan.saykit.billing.TriggerType
import pellevan.saykit.billing.remove
import pellevan.saykit.feature.notification.db.NotificationDao
import pellevan.saykit.feature.notification.db.NotificationDatabase
import pellevan.saykit.feature.notification.model.Notification
import pellevan.saykit.feature.notification.receiver.NotificationAlarmReceiver

/**
 * Local notifications and the push token. A scheduled notification is stored with its next run
 * time, and one alarm is set for the earliest; when it rings, NotificationWorker posts the due
 * ones. The game asks with JSON:
 * {"id", "title", "message", "deeplink", "icon", "recurring", "trigger_type": "interval" or
 * "calendar", "trigger": IntervalSchedule or CalendarSchedule fields}.
 */
class NotificationCenter : NotificationStorage.Dependencies, PushTokenSubscriber {
    private val context get() = AppServices.context

    private val database by lazy {
        Room.databaseBuilder(context, NotificationDatabase::class.java, NotificationDatabase.NAME).build()
    }

    val storage = NotificationStorage(this)

    private val calculator: ScheduleCalculator = DefaultScheduleCalculator()

    override fun logger(): Logger = AppServices.logger

    override fun notificationDao(): NotificationDao = database.notificationDao()

    override fun subscribe(onToken: (String?) -> Unit, onError: (Throwable) -> Unit) {
        FirebaseMessaging.getInstance().token
            .addOnSuccessListener { onToken(it) }
            .addOnFailureListener { onError(it) }
    }

    /**
     * Gets the push token, keeps it and hands it to the game.
     */
    suspend fun requestToken() {
        val token = suspendCancellableCoroutine<String?> { continuation ->
            subscribe({ continuation.resume(it) }, { continuation.resumeWithException(it) })
        } ?: return
        NotificationTokenHolder.token = token
        NotificationTokenHolder.receivedCallback?.onNotificationTokenReceived(token)
    }

    suspend fun scheduleNotification(requestJson: String?) {
        if (FlagHelper.isEnabled(RemoteConfigManager.config.runtime.disable_local_notifications)) {
            logger().log("[NotificationCenter][scheduleNotification] local notifications are disabled")
            return
        }
        val now = System.currentTimeMillis()
        val notification = runCatching { read(requestJson, now) }.mapCatching {
            Notification.withNextTriggerTime(it, nextRunTime(it, now) ?: throw IllegalArgumentException("The trigger never runs"))
        }.getOrElse {
            logger().logException("[NotificationCenter][scheduleNotification] can't schedule $requestJson", it)
            return
        }
        storage.save(notification)
        updateAlarm()
    }

    suspend fun removeScheduledNotification(notificationId: String?) {
        storage.remove(notificationId ?: return)
        updateAlarm()
    }

    suspend fun removeAllScheduledNotifications() {
        storage.removeAll()
        updateAlarm()
    }

    suspend fun removeDeliveredNotification(notificationId: String?) {
        NotificationManagerCompat.from(context).cancel(notificationId ?: return, NOTIFICATION_ID)
    }

    suspend fun removeAllDeliveredNotifications() {
        NotificationManagerCompat.from(context).cancelAll()
    }

    /**
     * The game was opened from a notification: reports the open (started the activity or not,
     * init pending or not) and passes its deep link on.
     */
    suspend fun handleActivityIntent(isActivityStarting: Boolean, intent: Intent, isPending: Boolean) {
        val id = intent.getStringExtra(EXTRA_ID)
        val deeplink = intent.getStringExtra(EXTRA_DEEPLINK)
        AppServices.analytics.track(
            "sk_notification_opened",
            if (isActivityStarting) 1 else 0,
            if (isPending) 1 else 0,
            strParam1 = id,
            strParam2 = deeplink,
        )
        if (deeplink != null) AppServices.deepLinkHandler.handleUri(Uri.parse(deeplink))
    }

    /**
     * The next run of the notification after fromMillis, or null when it has none. Throws for a
     * trigger that can't be read or run.
     */
    fun nextRunTime(notification: Notification, fromMillis: Long): Long? {
        val type = when (notification.triggerType) {
            TriggerType.Interval -> IntervalSchedule::class.java
            TriggerType.Calendar -> CalendarSchedule::class.java
        }
        return calculator.nextRunTime(fromMillis, AppServices.gsonLazy.value.fromJson(notification.triggerJson, type))
    }

    /**
     * Sets the alarm to the earliest next run of the stored notifications, or cancels it when none
     * has one.
     */
    suspend fun updateAlarm() {
        val next = storage.getAll().mapNotNull { it.nextTriggerTime }.minOrNull()
        val alarmManager = context.getSystemService(AlarmManager::class.java)!!
        val operation = PendingIntent.getBroadcast(
            context,
            NotificationAlarmReceiver.DEFAULT_REQUEST_CODE,
            Intent(context, NotificationAlarmReceiver::class.java).setAction(ACTION_ALARM),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        if (next == null) alarmManager.cancel(operation) else alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next, operation)
    }

    private fun read(requestJson: String?, now: Long): Notification {
        val json = JsonParser.parseString(requestJson).asJsonObject
        fun text(key: String): String? = json.get(key)?.takeUnless { it.isJsonNull }?.asString
        return Notification(
            id = requireNotNull(text("id")) { "No id" },
            title = requireNotNull(text("title")) { "No title" },
            message = text("message"),
            deeplink = text("deeplink"),
            icon = text("icon"),
            isRecurring = json.get("recurring")?.asBoolean ?: false,
            triggerType = TriggerType.of(requireNotNull(text("trigger_type")) { "No trigger_type" }),
            triggerJson = requireNotNull(json.getAsJsonObject("trigger")) { "No trigger" }.toString(),
            addedAt = now,
            lastTriggerTime = null,
            nextTriggerTime = null,
        )
    }

    companion object {
        const val ACTION_ALARM = "pellevan.saykit.notification.ALARM"
        const val EXTRA_ID = "saykit.notification.id"
        const val EXTRA_DEEPLINK = "saykit.notification.deeplink"

        /**
         * Notifications are posted under their id as tag and this number.
         */
        const val NOTIFICATION_ID = 0
    }
}
