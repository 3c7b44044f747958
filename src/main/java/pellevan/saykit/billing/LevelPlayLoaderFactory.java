/*
 * Builds LevelPlay loaders for the ad manager. Each loader gets the placement key and the same
 * ActivityComponent, which is kept as its AdLoaderHost.
 */
package pellevan.saykit.billing;

import kotlin.NoWhenBranchMatchedException;

import pellevan.saykit.internal.AdType;

public final class LevelPlayLoaderFactory implements LoaderFactory {
   /**
    * Shared by every loader this factory creates.
    */
   public final AdLoaderHost provider;

   public LevelPlayLoaderFactory(ActivityComponent provider) {
      this.provider = provider;
   }

   @Override
   public final AdLoader create(AdType type, String placementKey) {
      // Ordinal 0 (Interstitial) and 1 (Rewarded) pick the LevelPlay loaders. Any further AdType
      // constant throws NoWhenBranchMatchedException.
      int ordinal = type.ordinal();
      if (ordinal != 0) {
         if (ordinal != 1) {
            throw new NoWhenBranchMatchedException();
         }
         return new LevelPlayRewardedLoader(placementKey, this.provider);
      }
      return new LevelPlayInterstitialLoader(placementKey, this.provider);
   }
}
