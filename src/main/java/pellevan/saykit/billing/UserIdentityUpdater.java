package pellevan.saykit.billing;

import pellevan.saykit.internal.DeviceIdImpl;
import pellevan.saykit.internal.FirebaseAnalyticsServiceImpl;
import pellevan.saykit.internal.IdValue;
import pellevan.saykit.platform.CrashlyticsImpl;

/**
 * Hands the user id to Firebase Analytics and Crashlytics.
 */
public final class UserIdentityUpdater implements UserIdentityProvider {
    public final UserIdentityProvider source;

    public UserIdentityUpdater(UserIdentityProvider source) {
        this.source = source;
    }

    /**
     * A set player id takes precedence over the device id.
     */
    public final void applyUserId() {
        String playerId = source.getPlayerId().getValue();
        // Without a player id, only Crashlytics receives the device id, and Firebase Analytics is
        // left untouched.
        if (playerId == null) {
            String userId = source.getDeviceId().getValue();
            source.getLogger().debug("[UserId] deviceId=" + userId);
            source.getCrashlytics().getFirebaseCrashlytics().setUserId(userId);

        } else {

            // With a player id, Firebase Analytics and Crashlytics both receive the same id.
            source.getLogger().debug("[UserId] playerId=" + playerId);
            source.getFirebaseAnalytics().getFirebaseAnalytics().setUserId(playerId);
            source.getCrashlytics().getFirebaseCrashlytics().setUserId(playerId);
        }
    }

    @Override
    public final FirebaseAnalyticsServiceImpl getFirebaseAnalytics() {
        return source.getFirebaseAnalytics();
    }

    @Override
    public final IdValue getPlayerId() {
        return source.getPlayerId();
    }

    @Override
    public final Logger getLogger() {
        return source.getLogger();
    }

    @Override
    public final CrashlyticsImpl getCrashlytics() {
        return source.getCrashlytics();
    }

    @Override
    public final DeviceIdImpl getDeviceId() {
        return source.getDeviceId();
    }
}
