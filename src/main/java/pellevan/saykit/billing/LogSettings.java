package pellevan.saykit.billing;

/**
 * Declares a settings class that holds no state and has only an empty constructor.
 */
public final class LogSettings {
    public LogSettings() {
    }
}
