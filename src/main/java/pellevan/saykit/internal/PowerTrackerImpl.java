/*
 * Passes thermal and power-save changes from the thermal source on to analytics, and keeps the
 * name of the last thermal state. bindListeners puts both listeners on the source, which it casts
 * to ThermalMonitor. Until a thermal event arrives, thermalState reads "none". The
 * ThermalDependencies getters hand back those of the wrapped services.
 */
package pellevan.saykit.internal;

import kotlin.Unit;

import pellevan.saykit.billing.Analytics;
import pellevan.saykit.billing.PowerTracker;
import pellevan.saykit.billing.ThermalDependencies;
import pellevan.saykit.billing.ThermalMonitor;
import pellevan.saykit.billing.ThermalSource;
import pellevan.saykit.billing.ThermalState;

public final class PowerTrackerImpl implements PowerTracker, ThermalDependencies {
    public final ThermalDependencies services;
    public String thermalState;

    public PowerTrackerImpl(ThermalDependencies services) {
        this.services = services;
        this.thermalState = "none";
    }

    /**
     * Stores the state's name first, then tracks sk_thermal_state with the state's level as the
     * first number and its name and description as texts.
     */
    public static final Unit onThermalStateChanged(PowerTrackerImpl tracker, ThermalState state) {
        tracker.thermalState = state.name;
        tracker.services.getAnalytics().track("sk_thermal_state", state.level, 0, 0, state.name, state.description, null);
        return Unit.INSTANCE;
    }

    /**
     * Tracks sk_save_mode with the switch as one of two texts and every number set to zero.
     */
    public static final Unit onSaveModeChanged(PowerTrackerImpl tracker, boolean enabled) {
        tracker.services.getAnalytics().track("sk_save_mode", 0, 0, 0, enabled ? "save_mode_enabled" : "save_mode_disabled", null, null);
        return Unit.INSTANCE;
    }

    public final void bindListeners() {
        ((ThermalMonitor) this.services.getThermalSource()).setSaveModeListener(enabled -> onSaveModeChanged(this, enabled));
        ((ThermalMonitor) this.services.getThermalSource()).setThermalStateListener(state -> onThermalStateChanged(this, state));
    }

    @Override
    public final Analytics getAnalytics() {
        return this.services.getAnalytics();
    }

    @Override
    public final ThermalSource getThermalSource() {
        return this.services.getThermalSource();
    }
}
