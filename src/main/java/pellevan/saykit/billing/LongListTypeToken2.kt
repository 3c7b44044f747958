/*
 * Subclasses Gson's TypeToken so ArrayList<Long> keeps its Long element type despite erasure.
 */
package pellevan.saykit.billing

import com.google.gson.reflect.TypeToken

class LongListTypeToken2 : TypeToken<ArrayList<Long>>()
