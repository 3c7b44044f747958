/*
 * Turns a URI's query string into an insertion-ordered map from each parameter name to its value.
 */
package pellevan.saykit.billing;

import android.net.Uri;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;

public abstract class UriQueryParser {
    public static final LinkedHashMap<String, String> parse(Uri uri) {
        Set queryParameterNames = uri.getQueryParameterNames();
        // Capacity is derived from the name count through mapCapacity and raised to at least 16,
        // so small queries still get a 16-slot map.
        LinkedHashMap linkedHashMap = new LinkedHashMap(RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(queryParameterNames, 10)), 16));
        Iterator it = queryParameterNames.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            String str = (String) next;
            // A repeated name keeps only its first value, because getQueryParameter returns the
            // first match; a null value is stored as the empty string.
            String queryParameter = uri.getQueryParameter(str);
            if (queryParameter == null) {
                queryParameter = "";
            }
            linkedHashMap.put(next, queryParameter);
        }
        return linkedHashMap;
    }
}
