/*
 * Builds a Gson JsonArray from a Kotlin sequence in iteration order, keeping JsonElement items as
 * they are and wrapping strings, numbers and booleans as JSON primitives.
 */
package pellevan.saykit.billing;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.Iterator;

import kotlin.jvm.internal.Reflection;
import kotlin.sequences.Sequence;

public abstract class SequenceJsonConverter {
    public static final JsonArray toJsonArray(Sequence sequence) {
        JsonArray array = new JsonArray();
        // Iterates the sequence once, so a one-shot sequence is consumed by this call.
        for (Iterator iterator = sequence.iterator(); iterator.hasNext();) {
            Object item = iterator.next();
            JsonElement jsonElement;
            if (item instanceof JsonElement) {
                jsonElement = (JsonElement) item;
            } else if (item instanceof String) {
                jsonElement = new JsonPrimitive((String) item);
            } else if (item instanceof Number) {
                jsonElement = new JsonPrimitive((Number) item);
            } else if (item instanceof Boolean) {
                jsonElement = new JsonPrimitive((Boolean) item);
            } else {
                // Any other type, including null, aborts the whole conversion. For example, a list
                // item fails with Unsupported type: ArrayList, and a null item reports null as its
                // type name.
                throw new IllegalArgumentException("Unsupported type: " + (item != null ? Reflection.getOrCreateKotlinClass(item.getClass()).getSimpleName() : null));
            }
            array.add(jsonElement);
        }
        return array;
    }
}
