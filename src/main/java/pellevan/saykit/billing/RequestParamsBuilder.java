/*
 * Builds the JSON body that describes the device and session. buildBody reads the stored
 * first-start flag and passes a new JsonObject to addDeviceFields. addDeviceFields takes each
 * value from the wrapped services, adds it only when non-null, and nests the caller's map as
 * "hash" through addHashFields. Several services are cast to concrete holder types, so returning
 * any other type throws ClassCastException.
 */
package pellevan.saykit.billing;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.time.Duration;

import pellevan.shared.common.AppInfo;
import pellevan.shared.common.CurrentDateTime;
import pellevan.shared.util.AnyKt;

public final class RequestParamsBuilder implements Callback2, ParamsSource {

    public final ParamsSource services;

    public RequestParamsBuilder(ActivityComponent appComponent) {
        this.services = appComponent;
    }

    /**
     * Copies each entry with a non-null value. Keys and values are cast to String, so other types
     * throw; for example {a=1, b=null} adds only a.
     */
    public static final Unit addHashFields(Map map, JsonObject jsonObject) {
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            if (value == null) {
                continue;
            }
            jsonObject.addProperty(key, value);
        }
        return Unit.INSTANCE;
    }

    public static final Unit addDeviceFields(
            RequestParamsBuilder requestParamsBuilder,
            boolean firstStart,
            Map map,
            JsonObject jsonObject) {
        // Each optional field follows one pattern: read from services and add only if non-null. An
        // absent value therefore leaves the key out instead of writing JSON null.
        String value = requestParamsBuilder.services.getCurrentDateTime().getValueWithTimezone();
        if (value != null) {
            jsonObject.addProperty("client_time", value);
        }
        String deviceId = ((IdfvInfo) requestParamsBuilder.services.getDeviceId()).id;
        if (deviceId != null) {
            jsonObject.addProperty("device_id", deviceId);
        }
        String deviceName = ((DeviceNameInfo) requestParamsBuilder.services.getDeviceName()).name;
        if (deviceName != null) {
            jsonObject.addProperty("device_name", deviceName);
        }
        String osName = ((DeviceNameInfo) requestParamsBuilder.services.getDeviceName()).osName;
        if (osName != null) {
            jsonObject.addProperty("device_os", osName);
        }
        String edid = ((EdidInfo) requestParamsBuilder.services.getEdid()).edid;
        if (edid != null) {
            jsonObject.addProperty("edid", edid);
        }
        // first_start, graphics_memory and v are always written, with graphics_memory always 0 and
        // v always 1.
        jsonObject.addProperty("first_start", Boolean.valueOf(firstStart));
        jsonObject.addProperty("graphics_memory", Integer.valueOf(0));
        String advertisingId = ((IdfaInfo) requestParamsBuilder.services.getAdvertisingId()).advertisingId;
        if (advertisingId != null) {
            jsonObject.addProperty("idfa", advertisingId);
        }
        String language = (String) ((LocalizationState) requestParamsBuilder.services.getLanguage()).state.language.getValue();
        if (language != null) {
            jsonObject.addProperty("lng", language);
        }
        // The RAM total is divided by 1048576 and cast to int, so 4294967296 gives 4096, and any
        // remainder is dropped.
        jsonObject.addProperty("memory", Integer.valueOf((int) (((SystemInfoHolder) requestParamsBuilder.services.getSystemInfoProvider()).systemInfoProvider.getSystemInfo().calculateRam().getTotal() / 1048576)));
        PlaytimeTimer playtimeTimer = (PlaytimeTimer) requestParamsBuilder.services.getPlaytimeTimer();
        long playtime;
        // Locking the timer makes the refresh and the playtime read one step, so another holder of
        // that lock can't change playtime between them.
        synchronized (playtimeTimer) {
            playtimeTimer.refresh();
            playtime = playtimeTimer.playtime;
        }
        // ptime is truncated to whole seconds, so a playtime of 95.7 seconds is sent as 95.
        jsonObject.addProperty("ptime", Long.valueOf(Duration.getInWholeSeconds_impl(playtime)));
        String asString = AnyKt.getAsString(((SdkInfo2) requestParamsBuilder.services.getSdkInfo()).sdkVersionCode);
        if (asString != null) {
            jsonObject.addProperty("saykit", asString);
        }
        String sessionId = ((SessionIdHolder) requestParamsBuilder.services.getSessionId()).getValue();
        if (sessionId != null) {
            jsonObject.addProperty("session_id", sessionId);
        }
        jsonObject.addProperty("v", Integer.valueOf(1));
        String name = requestParamsBuilder.services.getAppInfo().getVersion().getName();
        if (name != null) {
            jsonObject.addProperty("version", name);
        }
        // install_referrer is written only on a first start, and only when the referrer is
        // non-null.
        if (firstStart) {
            String installReferrer = ((TimeSyncOwner) requestParamsBuilder.services.getInstallReferrer()).installReferrer;
            if (installReferrer != null) {
                jsonObject.addProperty("install_referrer", installReferrer);
            }
        }
        Function1<JsonObject, Unit> function1 = hash -> addHashFields(map, hash);
        // The hash object is filled first and attached only if it got a field, so an empty map, or
        // one with only null values, adds no hash key.
        JsonObject hashObject = new JsonObject();
        function1.invoke(hashObject);
        if (hashObject.size() != 0) {
            jsonObject.add("hash", hashObject);
        }
        return Unit.INSTANCE;
    }

    /**
     * This and the remaining overrides forward to services unchanged, so the builder can act as a
     * ParamsSource itself.
     */
    @Override
    public final SystemInfoSource getSystemInfoProvider() {
        return this.services.getSystemInfoProvider();
    }

    @Override
    public final InstallReferrerSource getInstallReferrer() {
        return this.services.getInstallReferrer();
    }

    public final String buildBody(Map map) {
        // The flag is read once from the stored first-start state, and both first_start and
        // install_referrer follow it.
        boolean firstStart = ((SettingsStore) this.services.getStorage()).firstStart;
        Function1<JsonObject, Unit> function1 = body -> addDeviceFields(this, firstStart, map, body);
        JsonObject jsonObject = new JsonObject();
        function1.invoke(jsonObject);
        // JsonObject.toString gives compact JSON with fields in the order they were added.
        return jsonObject.toString();
    }

    @Override
    public final Settings getStorage() {
        return this.services.getStorage();
    }

    @Override
    public final AppInfo getAppInfo() {
        return this.services.getAppInfo();
    }

    @Override
    public final CurrentDateTime getCurrentDateTime() {
        return this.services.getCurrentDateTime();
    }

    @Override
    public final EventMarker getDeviceId() {
        return this.services.getDeviceId();
    }

    @Override
    public final AdvertisingId getAdvertisingId() {
        return this.services.getAdvertisingId();
    }

    @Override
    public final Config getSdkInfo() {
        return this.services.getSdkInfo();
    }

    @Override
    public final SessionIdSource getSessionId() {
        return this.services.getSessionId();
    }

    @Override
    public final SessionProvider getPlaytimeTimer() {
        return this.services.getPlaytimeTimer();
    }

    @Override
    public final EdidProvider getEdid() {
        return this.services.getEdid();
    }

    @Override
    public final DeviceInfo2 getDeviceName() {
        return this.services.getDeviceName();
    }

    @Override
    public final LanguageManager getLanguage() {
        return this.services.getLanguage();
    }

}
