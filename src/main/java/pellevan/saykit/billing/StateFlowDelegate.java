/*
 * Forwards analytics and settings-store lookups to an activity component and keeps the settings
 * store's state flow at hand.
 */
package pellevan.saykit.billing;

import kotlinx.coroutines.flow.MutableStateFlow;

public final class StateFlowDelegate implements PremiumManager, ConfigProvider {
    public final ConfigProvider component;
    public final MutableStateFlow stateFlow;

    public StateFlowDelegate(ActivityComponent component) {
        this.component = component;
        // The flow is read once here, and the cast requires the store to be a SettingsStoreImpl.
        stateFlow = ((SettingsStoreImpl) component.settingsStore.getValue()).stateFlow;
    }

    @Override
    public final Analytics getAnalytics() {
        return component.getAnalytics();
    }

    @Override
    public final SettingsStore getSettingsStore() {
        return component.getSettingsStore();
    }
}
