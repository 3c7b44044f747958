package pellevan.saykit.billing;

/**
 * Forwards analytics and settings reads to the delegate container unchanged.
 */
public final class ConfigProxy implements MemoryTracker, ConfigProvider4 {
   public final ConfigProvider4 delegate;
   public boolean initialized;

   public ConfigProxy(DependencyContainer delegate) {
      this.delegate = delegate;
   }

   @Override
   public final Analytics getAnalytics() {
      return this.delegate.getAnalytics();
   }

   @Override
   public final Settings getSettings() {
      return this.delegate.getSettings();
   }
}
