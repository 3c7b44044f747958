/*
 * Exposes a container's ad config and analytics by forwarding to it, and reports a "play_store"
 * analytics event from the config value.
 */
package pellevan.saykit.billing;

public final class StoreReporter implements Observer, AdProvider {
   public final AdProvider delegate;

   public StoreReporter(DependencyContainer delegate) {
      this.delegate = delegate;
   }

   @Override
   public final AdConfig getAdConfig() {
      return this.delegate.getAdConfig();
   }

   @Override
   public final Analytics getAnalytics() {
      return this.delegate.getAnalytics();
   }

   /**
    * A null config value sends 1 as 0 with no string. A non-null value sends 1 together with that
    * value. The config must be an AdConfigImpl, or the cast throws ClassCastException.
    */
   public final void reportPlayStore() {
      String value = ((AdConfigImpl) this.delegate.getAdConfig()).getValue();
      if (value == null) {
         Analytics.track(this.delegate.getAnalytics(), "play_store", 0, 0, 0, (String) null, (String) null, 878);
      } else {
         Analytics.track(this.delegate.getAnalytics(), "play_store", 1, 0, 0, value, (String) null, 878);
      }

   }
}
