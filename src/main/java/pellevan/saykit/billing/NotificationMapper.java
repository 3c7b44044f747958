/*
 * Shared stateless function mapping a Notification to its id; an argument of any other type fails
 * with ClassCastException.
 */
package pellevan.saykit.billing;

import kotlin.jvm.functions.Function1;

import pellevan.saykit.feature.notification.model.Notification;

public final class NotificationMapper implements Function1 {
    public static final NotificationMapper INSTANCE = new NotificationMapper();

    @Override
    public final Object invoke(Object obj) {
        return ((Notification) obj).getId();
    }
}
