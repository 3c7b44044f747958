package pellevan.saykit.billing;

public final class UserIdentityUpdater implements UserId, UserIdentityProvider {
    public final UserIdentityProvider source;

    public UserIdentityUpdater(ServiceComponent source) {
        this.source = source;
    }

    /**
     * A set player id takes precedence over the device id.
     */
    public final void applyUserId() {
        String playerId = ((PlayerIdHolder) source.getPlayerState()).playerId;
        // Without a player id, only the platform SDK receives the device id, and the player API is
        // left untouched.
        if (playerId == null) {
            String userId = ((DeviceIdHolder) source.getDeviceInfo()).deviceId;
            DebugLogger logger = (DebugLogger) source.getLogger();
            String message = "[UserId] deviceId=" + userId;
            logger.debug(message);
            ((pellevan.saykit.platform.PlatformBridgeImpl) source.getPlatformUser()).sdk.setUserId(userId);

        } else {

            // With a player id, the player API SDK and the platform SDK both receive the same id.
            DebugLogger logger = (DebugLogger) source.getLogger();
            String message = "[UserId] playerId=" + playerId;
            logger.debug(message);
            ((PlayerApiImpl) source.getPlayerApi()).sdk.setUserId(playerId);
            ((pellevan.saykit.platform.PlatformBridgeImpl) source.getPlatformUser()).sdk.setUserId(playerId);
        }
    }

    @Override
    public final PlayerApi getPlayerApi() {
        return source.getPlayerApi();
    }

    @Override
    public final PlayerId getPlayerState() {
        return source.getPlayerState();
    }

    @Override
    public final LoggerProvider getLogger() {
        return source.getLogger();
    }

    @Override
    public final PlatformBridge getPlatformUser() {
        return source.getPlatformUser();
    }

    @Override
    public final EventMarker getDeviceInfo() {
        return source.getDeviceInfo();
    }
}
