/*
 * Exposes the tracker and settings snapshot of a dependency container by forwarding both calls to
 * it. Nothing in this class sets or reads the initialized flag.
 */
package pellevan.saykit.billing;

public final class ConfigProxy implements MemoryTracker, ConfigProvider4 {
   public final ConfigProvider4 delegate;
   public boolean initialized;

   public ConfigProxy(DependencyContainer delegate) {
      this.delegate = delegate;
   }

   @Override
   public final Analytics getTracker() {
      return this.delegate.getTracker();
   }

   @Override
   public final SettingsSnapshot getSettingsSnapshot() {
      return this.delegate.getSettingsSnapshot();
   }
}
