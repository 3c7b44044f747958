/*
 * Marks a type that supplies both a CurrentDuration and an Analytics instance.
 */
package pellevan.saykit.billing;

import pellevan.shared.platform.CurrentDuration;

public interface CurrentDurationProvider {
   CurrentDuration getCurrentDuration();

   Analytics getAnalytics();
}
