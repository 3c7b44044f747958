/*
 * Enumerates the reasons one ad can win over another, each with the string sent for it.
 */
package pellevan.saykit.billing;

import kotlin.enums.EnumEntriesKt;

public enum WinReason {
   InterstitialWins("cpm"),
   LiveReplace("live"),
   RewardedNoFill("no_fill");

   public final String value;

   static {
      // Builds the entries list for these three constants; the result is not stored.
      EnumEntriesKt.enumEntries(new WinReason[]{InterstitialWins, LiveReplace, RewardedNoFill});
   }

   WinReason(String value) {
      this.value = value;
   }
}
