/*
 * Starts an ANR watchdog with a checked timeout and, when the watchdog reports a stall, records it
 * and may end the app process. track checks the timeout and gives the watchdog a callback bound to
 * the chosen kill mode. That callback runs handleAnr, which logs, sends an "anr" analytics event
 * and decides whether to call killGame from the mode, the source kind and a flag taken from the
 * consent store. All service lookups go through the parent component, and the getters also forward
 * to it.
 */
package pellevan.saykit.billing;

import android.util.Log;

import kotlin.ExceptionsKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.time.Duration;

public final class AnrTracker implements AnrMonitor, AppServices3 {
    public final AppServices3 parent;

    public AnrTracker(ActivityComponent activityComponent) {
        this.parent = activityComponent;
    }

    public static final Unit handleAnr(AnrTracker tracker, AnrKillMode killMode, Throwable e) {
        if (((DebugLogger) tracker.parent.getConfig()).enabled) {
            Log.w(DebugLogger.buildTag(), "[AnrTracker]", e);
        }
        // The source is read from the clock provider's currentSource when the stall is handled,
        // and it supplies the type and name for both events.
        AnrSource source = ((DefaultClockProvider) tracker.parent.getCache()).currentSource;
        int idleFlag;
        // idleFlag is 1 only when the consent store state is exactly 0; the analytics events send
        // its inverse, so state 0 is reported as 0.
        if (((DefaultConsentStore) tracker.parent.getConsentStore()).state == 0) {
            idleFlag = 1;
        } else {
            idleFlag = 0;
        }
        String stackTrace = ExceptionsKt.stackTraceToString(e);
        // Stack traces are cut to their first 3000 characters, so the same bounded text goes to
        // both the "anr" and "anr_exit" events.
        if (stackTrace.length() > 3000) {
            stackTrace = stackTrace.substring(0, 3000);
        }
        Analytics.trackEvent(tracker.parent.getDispatcher(), "anr", source.getType(), idleFlag ^ 1, 0, stackTrace, source.getName(), 588);
        if (killMode != null) {
            // Whether the process is killed depends on the mode, the source kind and the idle flag.
            boolean isSecondary = source instanceof SecondaryAnrSource;
            // Kill rules by ordinal: 0 kills for non-secondary sources; 1 kills unless the source
            // is secondary and the flag is 0; 2 kills only non-secondary sources with the flag
            // set; 3 kills when the flag is set; 4 kills unconditionally; 5 kills only secondary
            // sources with the flag set; any other ordinal throws.
            int ordinal = killMode.ordinal();
            if (ordinal != 0) {
                if (ordinal != 1) {
                    if (ordinal != 2) {
                        if (ordinal != 3) {
                            if (ordinal != 4) {
                                if (ordinal != 5) {
                                    throw new NoWhenBranchMatchedException();
                                }
                                if (isSecondary && idleFlag != 0) {
                                    tracker.killGame(source, idleFlag != 0, stackTrace);
                                }
                            } else {
                                tracker.killGame(source, idleFlag != 0, stackTrace);
                            }
                        } else if (idleFlag != 0) {
                            tracker.killGame(source, idleFlag != 0, stackTrace);
                        }
                    } else if (!isSecondary && idleFlag != 0) {
                        tracker.killGame(source, idleFlag != 0, stackTrace);
                    }
                } else if (isSecondary) {
                    if (idleFlag != 0) {
                        tracker.killGame(source, idleFlag != 0, stackTrace);
                    }
                } else {
                    tracker.killGame(source, idleFlag != 0, stackTrace);
                }
            } else if (!isSecondary) {
                tracker.killGame(source, idleFlag != 0, stackTrace);
            }
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Analytics getDispatcher() {
        return this.parent.getDispatcher();
    }

    @Override
    public final SessionState getSessionState() {
        return this.parent.getSessionState();
    }

    @Override
    public final GameKiller getTracker() {
        return this.parent.getTracker();
    }

    @Override
    public final ClockProvider getCache() {
        return this.parent.getCache();
    }

    @Override
    public final AnrWatchdog getAdsConfig() {
        return this.parent.getAdsConfig();
    }

    @Override
    public final ConsentStore getConsentStore() {
        return this.parent.getConsentStore();
    }

    @Override
    public final LoggerProvider getConfig() {
        return this.parent.getConfig();
    }

    public final void track(long j, AnrKillMode killMode) {
        long timeout;
        // Timeouts above 15 s or below 5 s are rejected with a warning and an "sk_warning" event,
        // and 10 s is used instead, while the bounds themselves are accepted. For example, 20 s
        // logs "timeout=20s" and the watchdog gets 10 s, while 5 s passes through unchanged.
        if (Duration.box_impl(j).compareTo(Duration.box_impl(AdTimeouts.maxTimeout)) > 0 || Duration.box_impl(j).compareTo(Duration.box_impl(AdTimeouts.minTimeout)) < 0) {
            String message = "[AnrTracker] timeout=" + Duration.toString_impl(j);
            ((DebugLogger) this.parent.getConfig()).warn(message);
            Analytics.trackEvent(this.parent.getDispatcher(), "sk_warning", 0, 0, 0, message, null, 894);
            timeout = AdTimeouts.defaultTimeout;
        } else {
            timeout = j;
        }
        AnrWatchdog watchdog = this.parent.getAdsConfig();
        // The lambda captures killMode, so the mode given to track decides the outcome for stalls
        // reported through this callback.
        Function1<Throwable, Unit> callback = error -> handleAnr(this, killMode, error);
        ((DefaultAnrWatchdog) watchdog).start(timeout, callback);
    }

    public final void killGame(AnrSource source, boolean isIdle, String stackTrace) {
        Analytics.trackEvent(this.parent.getDispatcher(), "anr_exit", source.getType(), !isIdle ? 1 : 0, 0, stackTrace, source.getName(), 588);
        ((DebugLogger) ((DefaultGameKiller) this.parent.getTracker()).deps.getLogger()).warn("[GameKiller][kill]");
        // Ends the app's own process by its pid, after the exit event is tracked and the warning
        // is logged.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
