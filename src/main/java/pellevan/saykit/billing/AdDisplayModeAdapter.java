/*
 * Converts ad place display modes to and from a single JSON string for Gson. Deserializing maps
 * "always", "off" and "skip" to new AlwaysMode, AdsPlaceDisabled and SkipMode instances, and
 * serializing maps those three types back to the same strings, so a value survives a round trip
 * unchanged.
 */
package pellevan.saykit.billing;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import kotlin.NoWhenBranchMatchedException;

import pellevan.saykit.internal.AdsPlaceDisabled;

public final class AdDisplayModeAdapter implements JsonDeserializer, JsonSerializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        String s = json.getAsString();
        if (s == null) return null;
        switch(s) {
            case "always": return new AlwaysMode();
            case "off": return new AdsPlaceDisabled();
            case "skip": return new SkipMode();
        }
        // Any other string, for example "Always" with a different case, yields null instead of an
        // exception, so the field ends up unset.
        return null;
    }

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        // The cast throws ClassCastException if src is not an AdsPlaceStatus, and an
        // AdsPlaceStatus of any type other than these three reaches the throw below.
        AdsPlaceStatus it = (AdsPlaceStatus)src;
        if (it instanceof AlwaysMode) {
            return new JsonPrimitive("always");
        } else if (it instanceof AdsPlaceDisabled) {
            return new JsonPrimitive("off");
        } else if (it instanceof SkipMode) {
            return new JsonPrimitive("skip");
        } else {
            throw new NoWhenBranchMatchedException();
        }
    }
}
