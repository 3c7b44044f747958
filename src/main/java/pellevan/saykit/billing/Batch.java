/*
 * An event value holding a count plus item and extras lists; all three are stored exactly as
 * passed.
 */
package pellevan.saykit.billing;

import java.util.List;

public final class Batch extends BannerEvent {
   public final int size;
   public final List extras;
   public final List items;

   /**
    * The size is supplied separately and is not computed from either list, so it can disagree with
    * items.size().
    */
   public Batch(int size, List items, List extras) {
      this.size = size;
      this.items = items;
      this.extras = extras;
   }
}
