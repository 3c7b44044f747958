/*
 * Contract exposing a Settings object and the current SdkState.
 */
package pellevan.saykit.billing;

public interface AdConfigProvider {
    Settings getSettings();

    SdkState getState();
}
