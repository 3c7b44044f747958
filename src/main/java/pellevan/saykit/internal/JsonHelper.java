/*
 * Gson conversions for Java callers through the shared AppServices Gson instance. A null or blank
 * result becomes an IllegalArgumentException, so callers never receive null.
 */
package pellevan.saykit.internal;

import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import pellevan.shared.util.StringKt;

public final class JsonHelper {
    public static final int VERSION;

    static {
        VERSION = 0;
        // touches the locator so that its Gson instance is set up
        AppServices locator = AppServices.INSTANCE;
    }

    public static final Object fromJson(JsonElement jsonElement, Type type) {
        // A null from Gson throws here instead of reaching the caller.
        Object t = AppServices.gsonLazy.getValue().fromJson(jsonElement, type);
        if (t != null) {
            return t;
        }
        throw new IllegalArgumentException("Failed to deserialize json");
    }

    public static final Object fromJsonString(String json, Type type) {
        Object t = AppServices.gsonLazy.getValue().fromJson(json, type);
        if (t != null) {
            return t;
        }
        throw new IllegalArgumentException("Failed to deserialize json");
    }

    public static final String toJson(Object t, Type type) {
        // The Gson output is trimmed, and a blank result throws instead of returning.
        String json = StringKt.getTrimOrNullIfBlank(AppServices.gsonLazy.getValue().toJson(t, type));
        if (json != null) {
            return json;
        }
        throw new IllegalArgumentException("Failed to serialize object");
    }
}
