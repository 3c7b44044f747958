package pellevan.saykit.billing;

import kotlin.Unit;
import kotlin.time.Duration;

import pellevan.shared.platform.CurrentDuration;

/**
 * Consent lives in the shared ConsentState under its lock and is mirrored in consentGiven; the
 * timestamp is stored in whole seconds.
 */
public final class ConsentStorage implements Tag2, ConsentSource {
    public final ConsentSource services;
    public boolean consentGiven;
    public int consentTimestamp;

    public ConsentStorage(ActivityComponent appComponent) {
        this.services = appComponent;
        ((SettingsHolder) appComponent.settingsLazy.getValue()).getClass();
        boolean hasConsent;
        // Read under ConsentState.LOCK so the flag matches what setConsent last wrote.
        synchronized (ConsentState.LOCK) {
            hasConsent = ConsentState.hasConsent;
        }
        this.consentGiven = hasConsent;
        int i = ((SettingsHolder) appComponent.settingsLazy.getValue()).gdprTimestamp;
        this.consentTimestamp = i;
        // Zero means no timestamp yet; the default goes to both storage and the retry counter, so
        // later starts find a non-zero value.
        if (i == 0) {
            // no stored timestamp yet: fall back to a fixed default
            ((SettingsHolder) appComponent.getStorage()).gdprTimestamp = 1584621000;
            AttributionRetryCounter.INSTANCE.put("SAYKIT_GDPR_TIMESTAMP", 1584621000);
            this.consentTimestamp = 1584621000;
        }
    }

    @Override
    public final LoggerProvider getScope() {
        return this.services.getScope();
    }

    public final void setConsent(boolean isGranted) {
        ((SettingsHolder) this.services.getStorage()).getClass();
        // The flag update and the flow notification happen together under the same lock.
        synchronized (ConsentState.LOCK) {
            ConsentState.hasConsent = isGranted;
            ConsentState.consentFlow.tryEmit(Unit.INSTANCE);
        }
        this.consentGiven = isGranted;
    }

    public final void grantConsent() {
        ((DebugLogger) this.services.getScope()).log("[ConsentStorage][grant]");
        setConsent(true);
        // The current duration is truncated to whole seconds and stored as an int in storage, the
        // counter and this field.
        int seconds = (int) Duration.getInWholeSeconds_impl(this.services.getCurrentDuration().getValue_UwyO8pc());
        ((SettingsHolder) this.services.getStorage()).gdprTimestamp = seconds;
        AttributionRetryCounter.INSTANCE.put("SAYKIT_GDPR_TIMESTAMP", seconds);
        this.consentTimestamp = seconds;
    }

    @Override
    public final Settings getStorage() {
        return this.services.getStorage();
    }

    @Override
    public final CurrentDuration getCurrentDuration() {
        return this.services.getCurrentDuration();
    }
}
