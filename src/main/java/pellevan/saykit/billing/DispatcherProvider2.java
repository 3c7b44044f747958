/*
 * Provides the platform dispatcher bridge and the logger.
 */
package pellevan.saykit.billing;

public interface DispatcherProvider2 {
    public abstract PlatformBridge getDispatchers();

    public abstract LoggerProvider getLogger();
}
