package pellevan.saykit.billing;

public abstract class DebugFlags {
    public static boolean active;

    public static final void logDebug(String message) {
        // Looks the logger up through the locator on every call.
        Logger logger = (Logger) (LoggerProvider) ServiceLocator3.logger.getValue();
        logger.debug(message);
    }

    public static boolean enabled;

    public static final String debugFlagKey;

    static {
        // Reading the instance makes sure the service locator is initialized first.
        ServiceLocator3 locator = ServiceLocator3.instance;
        debugFlagKey = "sayKitDebugFlag";
        // enabled starts true once the class initializes, while active keeps its default of false.
        enabled = true;
    }
}
