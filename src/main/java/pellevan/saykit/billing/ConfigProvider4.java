/*
 * Contract supplying an analytics tracker and a settings snapshot.
 */
package pellevan.saykit.billing;

public interface ConfigProvider4 {
    Analytics getTracker();
    SettingsSnapshot getSettingsSnapshot();
}
