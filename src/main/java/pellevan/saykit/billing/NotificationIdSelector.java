/*
 * Singleton Kotlin function that maps a Notification to its id. It can be used as a key selector.
 */
package pellevan.saykit.billing;

import kotlin.jvm.functions.Function1;

import pellevan.saykit.feature.notification.model.Notification;

public final class NotificationIdSelector implements Function1 {
   public static final NotificationIdSelector INSTANCE = new NotificationIdSelector();

   @Override
   public final Object invoke(Object notification) {
      // Input that is not a Notification throws ClassCastException.
      return ((Notification) notification).getId();
   }
}
