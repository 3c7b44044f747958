/*
 * Captures the generic List<Long> type so Gson can deserialize lists of Long.
 */
package pellevan.saykit.billing

import com.google.gson.reflect.TypeToken

internal class LongListTypeToken : TypeToken<List<Long>>()
