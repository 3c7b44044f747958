/*
 * Builds the JSON session payload from device, app, locale, memory, play-time and session data,
 * all read through the wrapped source. buildPayload is the only method with logic; every getter
 * passes straight through to the source. The source's holders must be the concrete types cast to
 * in buildPayload or the casts throw.
 */
package pellevan.saykit.billing;

import com.google.gson.JsonObject;

import kotlin.reflect.KProperty;
import kotlin.time.Duration;

import pellevan.shared.common.AppInfo;
import pellevan.shared.common.CurrentDateTime;
import pellevan.shared.util.AnyKt;

public final class SessionPayloadBuilder implements PayloadSource, SessionSource {
    public final SessionSource source;

    public SessionPayloadBuilder(ServiceComponent source) {
        this.source = source;
    }

    @Override
    public final CoroutineContexts getSystemInfoSource() {
        return source.getSystemInfoSource();
    }

    @Override
    public final BillingInfo getBillingInfo() {
        return source.getBillingInfo();
    }

    /**
     * Returns the payload as a JSON string; fields that may be null are left out instead of being
     * written as null.
     */
    public final String buildPayload() {
        JsonObject payload = new JsonObject();
        // First start is read once here and used both for "first_start" and to decide on
        // "install_referrer" below.
        boolean firstStart = ((SettingsStore) source.getFirstStartInfo()).firstStart;
        int graphicsMemory = 0;
        String value;

        payload.addProperty("device_id", ((DeviceIdHolder) source.getDeviceInfo()).deviceId);
        payload.addProperty("device_name", ((DeviceDetails) source.getDeviceName()).name);
        payload.addProperty("device_os", ((DeviceDetails) source.getDeviceName()).os);
        payload.addProperty("first_start", firstStart);
        // Always 0; no graphics memory is measured.
        payload.addProperty("graphics_memory", graphicsMemory);
        payload.addProperty("hash", RemoteConfigManager.remoteConfig.getRuntime().getHash());
        payload.addProperty("idfa", ((AdvertisingIdHolder) source.getAdvertisingId()).advertisingId);
        payload.addProperty("lng", (String) ((LanguageManagerImpl) source.getLocalization()).localeInfo.languageCode.getValue());
        // Total RAM in bytes divided by 1048576 gives MiB, truncated to int; e.g. 4294967296 bytes
        // becomes 4096.
        payload.addProperty("memory", (int) (((SystemInfoHolder) source.getSystemInfoSource()).provider.getSystemInfo().calculateRam().getTotal() / 1048576));

        PlayTimeTracker tracker = (PlayTimeTracker) source.getPlayerPrefsStore();
        long elapsed;
        // Locking the tracker keeps refresh and the read of elapsed together, so no other
        // synchronized user of the tracker can change elapsed between them.
        synchronized (tracker) {
            tracker.refresh();
            elapsed = tracker.elapsed;
        }
        // Elapsed play time is a Duration, reported as whole seconds, so 90.7 seconds is written
        // as 90.
        payload.addProperty("ptime", Duration.getInWholeSeconds_impl(elapsed));
        payload.addProperty("saykit", AnyKt.getAsString(((SdkVersion) source.getSaykitInfo()).versionCode));
        // Both "v" and "mv" are fixed numbers written on every payload.
        payload.addProperty("v", 4);
        payload.addProperty("mv", 2);
        payload.addProperty("version", source.getAppInfo().getVersion().getName());

        value = source.getCurrentDateTime().getValueWithTimezone();
        // Client time and edid are added only when a value exists.
        if (value != null) payload.addProperty("client_time", value);

        value = ((EdidHolder) source.getEditorId()).edid;
        if (value != null) payload.addProperty("edid", value);

        payload.addProperty("session_id", ((SessionInfoImpl) source.getSessionInfo()).getSessionId());

        DelegatingRuntimeProvider preferences = (DelegatingRuntimeProvider) source.getPreferences();
        IntPreference adRelaunchCount = ((SettingsStore) preferences.services.getFirstStartInfo()).adRelaunchCount;
        KProperty property = SettingsStore.delegatedProperties[20];
        int relaunchCount = adRelaunchCount.value;
        // "uf" is set to 1 once the ad relaunch count reaches the remote-config threshold; e.g.
        // threshold 3 with count 3 adds it, count 2 leaves it out.
        if (relaunchCount >= RemoteConfigManager.remoteConfig.getRuntime().getAd_relauncher_times()) payload.addProperty("uf", 1);

        // The install referrer is sent only on first start and only when it is known.
        if (firstStart) {
            value = ((InstallReferrerHolder) source.getBillingInfo()).referrer;
            if (value != null) payload.addProperty("install_referrer", value);
        }

        return payload.toString();
    }

    @Override
    public final PlatformInfo getPlatformInfo() {
        return source.getPlatformInfo();
    }

    @Override
    public final Preferences getPreferences() {
        return source.getPreferences();
    }

    @Override
    public final Settings getFirstStartInfo() {
        return source.getFirstStartInfo();
    }

    @Override
    public final AppInfo getAppInfo() {
        return source.getAppInfo();
    }

    @Override
    public final CurrentDateTime getCurrentDateTime() {
        return source.getCurrentDateTime();
    }

    @Override
    public final EventMarker getDeviceInfo() {
        return source.getDeviceInfo();
    }

    @Override
    public final AdvertisingId getAdvertisingId() {
        return source.getAdvertisingId();
    }

    @Override
    public final Config getSaykitInfo() {
        return source.getSaykitInfo();
    }

    @Override
    public final SessionInfo getSessionInfo() {
        return source.getSessionInfo();
    }

    @Override
    public final PlayerPrefsStore getPlayerPrefsStore() {
        return source.getPlayerPrefsStore();
    }

    @Override
    public final EdidProvider getEditorId() {
        return source.getEditorId();
    }

    @Override
    public final DeviceInfo2 getDeviceName() {
        return source.getDeviceName();
    }

    @Override
    public final LanguageManager getLocalization() {
        return source.getLocalization();
    }
}
