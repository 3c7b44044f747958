/*
 * Contract supplying a ScheduleCalculator as session info, and a logger.
 */
package pellevan.saykit.billing;

public interface RemoteSettingsProvider {
    ScheduleCalculator getSessionInfo();

    LoggerProvider getLogger();
}
