package pellevan.saykit.billing;

/**
 * Writes Firebase UIDs to the shared logger.
 */
public final class FirebaseUidLogger implements FirebaseUid, AdContext {
    public final AdContext component;

    public FirebaseUidLogger(ActivityComponent component) {
        this.component = component;
    }

    @Override
    public final LoggerProvider getLogger() {
        return component.getLogger();
    }

    /**
     * Example output: "[FirebaseUID][source] firebaseUID=uid". The logger must be a LoggerImpl or
     * this cast throws.
     */
    public final void logFirebaseUid(String source, String uid) {
        LoggerProvider logger = component.getLogger();
        String message = "[FirebaseUID][" + source + "] firebaseUID=" + uid;
        ((LoggerImpl) logger).log(message);
    }

    @Override
    public final SettingsStore getSettingsStore() {
        return component.getSettingsStore();
    }
}
