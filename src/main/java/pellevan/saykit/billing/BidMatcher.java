/*
 * Decides whether any ad's network name matches any keyword, with an option to leave out ads from
 * one mediation network first.
 */
package pellevan.saykit.billing;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.text.StringsKt;

public abstract class BidMatcher {
   /**
    * Returns false for null or empty keywords, or when no ads remain after filtering. Ads are
    * assumed to be AdInfo objects. Example: a name "NetA Bidding" matches the keyword "neta", and
    * it also matches "NetA Bidding Extra", because containment is tested in both directions.
    */
   public static final boolean matches(AdNetwork network, List ads, List keywords, BoolFlag excludeWaterfall) {
      if (keywords != null && !keywords.isEmpty()) {
         // When the flag is set, every ad whose mediation type equals the given network is
         // removed, so only ads from other networks can match.
         if (excludeWaterfall != null && excludeWaterfall.value) {
            ArrayList filtered = new ArrayList<>();
            Iterator iterator = ads.iterator();
            while (iterator.hasNext()) {
               Object ad = iterator.next();
               if (((AdInfo) ad).getAd().getMediationType() != network) {
                  filtered.add(ad);
               }
            }
            ads = filtered;
         }
         if (ads.isEmpty()) {
            return false;
         }
         Iterator adIterator = ads.iterator();
         while (adIterator.hasNext()) {
            String name = ((AdInfo) adIterator.next()).getAd().getNetworkName();
            if (keywords.isEmpty()) {
               continue;
            }
            // A keyword matches when either string contains the other, ignoring case.
            for (String keyword : (List<String>) keywords) {
               // The comparison ignores case. The first pair that matches returns at once, and the
               // remaining ads and keywords are skipped.
               if (!StringsKt.contains(name, keyword, true) && !StringsKt.contains(keyword, name, true)) {
                  continue;
               }
               return true;
            }
         }
      }
      return false;
   }
}
