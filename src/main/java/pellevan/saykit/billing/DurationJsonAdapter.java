/*
 * Lets Gson read and write Kotlin Duration values as a whole number of milliseconds. Duration is
 * an inline class, so serialize unboxes it to its long form, and deserialize boxes the converted
 * long again before returning it.
 */
package pellevan.saykit.billing;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import kotlin.time.Duration;
import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

public final class DurationJsonAdapter implements JsonSerializer, JsonDeserializer {
  @Override
  public final Object deserialize(final JsonElement json, final Type typeOfT,
      final JsonDeserializationContext context) {
    // The JSON must be a primitive, because getAsJsonPrimitive throws for any other element.
    // Example: 1500 becomes a Duration of 1.5 seconds.
    final long millis = json.getAsJsonPrimitive().getAsLong();

    final long duration = DurationKt.toDuration(millis, DurationUnit.MILLISECONDS);
    return Duration.box_impl(duration);
  }

  @Override
  public final JsonElement serialize(final Object src, final Type typeOfSrc,
      final JsonSerializationContext context) {
    final long duration = ((Duration) src).unbox_impl();
    // Precision below a millisecond is dropped, so 1.5 ms is written as 1 and a round trip keeps
    // only whole milliseconds.
    final long millis = Duration.getInWholeMilliseconds_impl(duration);
    final JsonPrimitive primitive = new JsonPrimitive(Long.valueOf(millis));
    return primitive;
  }
}
