/*
 * Gson adapter that writes an AdNetwork as its integer sdkValue and reads it back by looking that
 * number up among the AdNetwork entries. Serializing and then deserializing the same value returns
 * the same entry, as long as no two entries share an sdkValue.
 */
package pellevan.saykit.billing;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Iterator;

public final class MediationTypeAdapter implements JsonDeserializer, JsonSerializer {
    @Override
    public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return fromJson(json);
    }

    @Override
    public final JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        // The source must be an AdNetwork or the cast throws.
        AdNetwork mediationType = (AdNetwork) src;
        return new JsonPrimitive(Integer.valueOf(mediationType.sdkValue));
    }

    /**
     * Scans the entries in order and returns the first whose sdkValue equals the number; a number
     * that matches none, e.g. 99 with no such entry, throws IllegalArgumentException with "Unknown
     * mediation type: 99". Gson's getAsInt fails first when the element isn't a number.
     */
    public static AdNetwork fromJson(JsonElement element) {
        int code = element.getAsInt();
        Iterator iterator = AdNetwork.ENTRIES.iterator();
        Object candidate;
        do {
            if (!iterator.hasNext()) {
                candidate = null;
                break;
            }
            candidate = iterator.next();
        } while (((AdNetwork) candidate).sdkValue != code);
        AdNetwork adNetwork = (AdNetwork) candidate;
        if (adNetwork == null) throw new IllegalArgumentException("Unknown mediation type: " + code);
        return adNetwork;
    }
}
