/*
 * Gson adapter that stores a SkipDuration as a whole number of seconds.
 */
package pellevan.saykit.billing;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

public final class DurationSecondsAdapter implements JsonDeserializer, JsonSerializer {
    @Override
    public final Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // The JSON number is read as a long and taken as seconds, so 30 becomes a 30-second
        // duration.
        long duration = DurationKt.toDuration(json.getAsJsonPrimitive().getAsLong(), DurationUnit.SECONDS);
        return SkipDuration.of(duration);
    }

    @Override
    public final JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        SkipDuration skipDuration = (SkipDuration) src;
        // inWholeSeconds drops any part below a second, so a 90.7-second duration is written as 90
        // and reads back as 90 seconds.
        return new JsonPrimitive(Long.valueOf(DurationInterop.inWholeSeconds(skipDuration.value())));
    }
}
