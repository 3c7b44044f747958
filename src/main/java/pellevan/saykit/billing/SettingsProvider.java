/*
 * Extends ComponentProvider with access to a SettingsStore through getSettings.
 */
package pellevan.saykit.billing;

public interface SettingsProvider extends ComponentProvider {
    SettingsStore getSettings();
}
