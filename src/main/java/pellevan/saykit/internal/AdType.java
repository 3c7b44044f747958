/*
 * Enumerates the two ad kinds, each with a string key and a numeric index.
 */
package pellevan.saykit.internal;

import kotlin.enums.EnumEntriesKt;

public enum AdType {
   /**
    * The index is set by hand and matches the declaration order, 0 and 1.
    */
   Interstitial("interstitial", 0),
   Rewarded("rewarded", 1);

   public final String key;
   public final int index;

   static {
      EnumEntriesKt.enumEntries(new AdType[]{Interstitial, Rewarded});
   }

   AdType(String key, int index) {
      this.key = key;
      this.index = index;
   }
}
