/*
 * Gson type token that keeps the generic type List<Any?> at runtime.
 */
package pellevan.saykit.billing

import com.google.gson.reflect.TypeToken

class ListValueType : TypeToken<List<Any?>>()
