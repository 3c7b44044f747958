/*
 * Converts a RemoteConfig to and from one JSON object with six top-level keys, and builds small
 * JSON objects from pairs of key and value. Each typed section is read or written through Gson
 * with its own type token, while game_settings is kept as raw JSON text instead of a typed object.
 * Writing uses the lazily created Gson in AppServices, and reading goes through JsonHelper.
 */
package pellevan.saykit.billing;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.Pair;

import pellevan.saykit.internal.AppServices;
import pellevan.saykit.internal.JsonHelper;

public abstract class SettingsJson {
    public static void applySettingsJson(RemoteConfig config, String value) {
        // The value must be a JSON object: parseString throws on malformed text, and
        // getAsJsonObject throws on an array or a primitive.
        JsonObject jo = JsonParser.parseString(value).getAsJsonObject();
        // Each key is optional, and a missing key leaves that part of config untouched, so
        // applying {"runtime":{...}} replaces only the runtime.
        if (jo.has("ads_places")) {
            List<AdsPlace> places = (List<AdsPlace>) JsonHelper.fromJson(jo.get("ads_places"), new AdsPlacesReadType().getType());
            config.setAds_places(places);
        }
        if (jo.has("ads_groups")) {
            List<MediationConfigItem> groups = (List<MediationConfigItem>) JsonHelper.fromJson(jo.get("ads_groups"), new AdItemListType().getType());
            config.setAds_groups(groups);
        }
        if (jo.has("ads_settings")) {
            AdsSettings settings = (AdsSettings) JsonHelper.fromJson(jo.get("ads_settings"), new ResponseTypeToken3().getType());
            config.setAds_settings(settings);
        }
        if (jo.has("runtime")) {
            RemoteSettings settings = (RemoteSettings) JsonHelper.fromJson(jo.get("runtime"), new ConfigTypeToken().getType());
            config.setRuntime(settings);
        }
        if (jo.has("settings")) {
            ModuleSettings data = (ModuleSettings) JsonHelper.fromJson(jo.get("settings"), new SettingsReadType().getType());
            config.setSettings(data);
        }
        if (jo.has("game_settings")) {
            // game_settings is stored as its JSON text, so {"game_settings":{"a":1}} stores the
            // string {"a":1}.
            String raw = jo.get("game_settings").toString();
            config.setGameSettingsJson(raw);
        }
    }

    /**
     * Writes all six keys on every call, even for a section that is null; toJsonTree turns a null
     * section into JsonNull before it is added.
     */
    public static String toSettingsJson(RemoteConfig config) {
        JsonObject jo = new JsonObject();
        List<AdsPlace> adsPlaces = config.getAds_places();
        Type placesType = new AdsPlacesReadType().getType();
        Lazy gson = AppServices.gsonLazy;
        jo.add("ads_places", ((Gson) gson.getValue()).toJsonTree(adsPlaces, placesType));
        List<MediationConfigItem> adsGroups = config.getAds_groups();
        Type groupsType = new AdItemListType().getType();
        jo.add("ads_groups", ((Gson) gson.getValue()).toJsonTree(adsGroups, groupsType));
        AdsSettings adsSettings = config.getAds_settings();
        Type adsSettingsType = new ResponseTypeToken3().getType();
        jo.add("ads_settings", ((Gson) gson.getValue()).toJsonTree(adsSettings, adsSettingsType));
        RemoteSettings runtime = config.getRuntime();
        Type runtimeType = new ConfigTypeToken().getType();
        jo.add("runtime", ((Gson) gson.getValue()).toJsonTree(runtime, runtimeType));
        ModuleSettings settings = config.getSettings();
        Type settingsType = new SettingsReadType().getType();
        jo.add("settings", ((Gson) gson.getValue()).toJsonTree(settings, settingsType));
        // game_settings is parsed back from its stored text, so it appears as nested JSON rather
        // than as a quoted string, and stored text that is not valid JSON makes parseString throw.
        jo.add("game_settings", JsonParser.parseString(config.getGameSettingsJson()));
        return jo.toString();
    }

    /**
     * Builds a JSON object from pairs of key and value, skipping any pair whose value is null. It
     * returns null when no pairs are given or every value is null; for example, (a,1) and (b,null)
     * give {"a":1}.
     */
    public static String toNonNullJson(Pair... values) {
        List<Pair> notNulls = new ArrayList<>();
        for (int i = 0; i < values.length; ++i) {
            Pair item = values[i];
            if (item.getSecond() != null) notNulls.add(item);
        }
        if (notNulls.isEmpty()) return null;
        // Adding a key that is already present replaces its value, so with duplicate keys the last
        // non-null pair wins.
        JsonObject jo = new JsonObject();
        for (int i = 0; i < notNulls.size(); ++i) {
            Pair item = notNulls.get(i);
            // The first element of each pair must be a String, or this cast throws
            // ClassCastException.
            String key = (String) item.component1();
            Object data = item.component2();
            if (data != null) {
                Type type = new ObjectValueType().getType();
                jo.add(key, AppServices.gsonLazy.getValue().toJsonTree(data, type));
            }
        }
        return jo.toString();
    }

    /**
     * Works like toNonNullJson, but each non-null value must be a List and is serialized with the
     * list type token; a value that is not a list makes the cast below throw ClassCastException.
     */
    public static String toNonNullListJson(Pair... values) {
        List<Pair> notNulls = new ArrayList<>();
        for (int i = 0; i < values.length; ++i) {
            Pair item = values[i];
            if (item.getSecond() != null) notNulls.add(item);
        }
        if (notNulls.isEmpty()) return null;
        JsonObject jo = new JsonObject();
        for (int i = 0; i < notNulls.size(); ++i) {
            Pair item = notNulls.get(i);
            String key = (String) item.component1();
            List list = (List) item.component2();
            if (list != null) {
                Type type = new ListValueType().getType();
                jo.add(key, AppServices.gsonLazy.getValue().toJsonTree(list, type));
            }
        }
        return jo.toString();
    }
}
