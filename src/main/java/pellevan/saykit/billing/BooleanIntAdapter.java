/*
 * Gson adapter that writes a BoolFlag as the JSON integer 1 or 0 and reads it back.
 */
package pellevan.saykit.billing;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public final class BooleanIntAdapter implements JsonDeserializer, JsonSerializer {
    @Override
    public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Only the integer 1 reads as TRUE, and 0, 2 or -1 all read as FALSE. A string that is not
        // a number fails inside getAsInt.
        if (json.getAsJsonPrimitive().getAsInt() == 1) {
            return BoolFlag.TRUE;
        }
        return BoolFlag.FALSE;
    }

    @Override
    public final JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        if (((BoolFlag) src).value) {
            return new JsonPrimitive(Integer.valueOf(1));
        }
        return new JsonPrimitive(Integer.valueOf(0));
    }
}
