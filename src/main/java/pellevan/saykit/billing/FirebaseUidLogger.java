/*
 * Logs a Firebase user id, tagged with the place it came from.
 */
package pellevan.saykit.billing;

import pellevan.saykit.internal.LoggerImpl;

public final class FirebaseUidLogger {
    public final AppContext component;

    public FirebaseUidLogger(AppContext component) {
        this.component = component;
    }

    public final Logger getLogger() {
        return component.getLogger();
    }

    public final void logFirebaseUid(String source, String uid) {
        Logger logger = component.getLogger();
        // For source "auth" and uid "u1" the line is [FirebaseUID][auth] firebaseUID=u1; the
        // logger must be a LoggerImpl.
        String message = "[FirebaseUID][" + source + "] firebaseUID=" + uid;
        ((LoggerImpl) logger).log(message);
    }
}
