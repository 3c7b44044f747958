package pellevan.saykit.internal;

import kotlin.Unit;

import pellevan.saykit.billing.ConsentSource;
import pellevan.saykit.billing.ConsentState;
import pellevan.saykit.billing.Logger;
import pellevan.saykit.billing.Tag2;
import pellevan.shared.platform.CurrentDuration;

/**
 * Consent lives in the shared ConsentState under its lock and is mirrored in consentGiven and in
 * storage; the timestamp is stored in whole seconds.
 */
public final class ConsentStateImpl implements Tag2, ConsentSource {
    public final ConsentSource services;
    public boolean consentGiven;
    public int consentTimestamp;

    public ConsentStateImpl(ConsentSource services) {
        this.services = services;
        boolean hasConsent;
        // Read under ConsentState.LOCK so the flag matches what setConsent last wrote.
        synchronized (ConsentState.LOCK) {
            hasConsent = ConsentState.hasConsent;
        }
        this.consentGiven = hasConsent;
        int storedTimestamp = services.getStorage().gdprTimestamp;
        this.consentTimestamp = storedTimestamp;
        // Zero means no timestamp yet; the default goes to both storage and PlayerPrefs, so
        // later starts find a non-zero value.
        if (storedTimestamp == 0) {
            // no stored timestamp yet: fall back to a fixed default
            services.getStorage().gdprTimestamp = 1584621000;
            PlayerPrefs.INSTANCE.setInt("SAYKIT_GDPR_TIMESTAMP", 1584621000);
            this.consentTimestamp = 1584621000;
        }
    }

    @Override
    public final Logger getLogger() {
        return this.services.getLogger();
    }

    public final void setConsent(boolean isGranted) {
        this.services.getStorage().setConsentGiven(isGranted);
        // The flag update and the flow notification happen together under the same lock.
        synchronized (ConsentState.LOCK) {
            ConsentState.hasConsent = isGranted;
            ConsentState.consentFlow.tryEmit(Unit.INSTANCE);
        }
        this.consentGiven = isGranted;
    }

    public final void grantConsent() {
        this.services.getLogger().log("[ConsentStorage][grant]");
        setConsent(true);
        // The wall-clock time, as the config's gdprTimestamp is given, is truncated to whole seconds
        // and stored as an int in storage, PlayerPrefs and this field.
        int seconds = (int) (System.currentTimeMillis() / 1000);
        this.services.getStorage().gdprTimestamp = seconds;
        PlayerPrefs.INSTANCE.setInt("SAYKIT_GDPR_TIMESTAMP", seconds);
        this.consentTimestamp = seconds;
    }

    @Override
    public final StorageImpl getStorage() {
        return this.services.getStorage();
    }

    @Override
    public final CurrentDuration getCurrentDuration() {
        return this.services.getCurrentDuration();
    }
}
