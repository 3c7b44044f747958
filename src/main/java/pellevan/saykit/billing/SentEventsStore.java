/*
 * Holds a mutable list of strings that starts empty. The getter returns the live list, so changes
 * a caller makes through it change the store. The setter replaces the list reference outright.
 */
package pellevan.saykit.billing;

import java.util.ArrayList;
import java.util.List;

public final class SentEventsStore {
   private List<String> SentEvents = new ArrayList<>();

   public final List<String> getSentEvents() {
      return this.SentEvents;
   }

   public final void setSentEvents(List<String> sentEvents) {
      this.SentEvents = sentEvents;
   }
}
