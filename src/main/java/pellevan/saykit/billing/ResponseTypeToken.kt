/*
 * Keeps ResponseModel's type at runtime so Gson can deserialize into it.
 */
package pellevan.saykit.billing

import com.google.gson.reflect.TypeToken

class ResponseTypeToken : TypeToken<ResponseModel>()
