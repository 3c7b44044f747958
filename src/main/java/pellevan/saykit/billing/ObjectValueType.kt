/*
 * Gson type token for Any, for reading JSON into untyped values.
 */
package pellevan.saykit.billing

import com.google.gson.reflect.TypeToken

class ObjectValueType : TypeToken<Any>()
