package pellevan.saykit.billing;

import pellevan.shared.platform.CurrentDuration;

/**
 * Declares accessors for logging, storage settings and the current duration source.
 */
public interface TimeSource2 {
    LoggerProvider getScope();

    Settings getStorage();

    CurrentDuration getCurrentDuration();
}
