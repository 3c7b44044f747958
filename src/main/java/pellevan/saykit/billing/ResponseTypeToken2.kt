/*
 * Captures ResponseModel as a Gson TypeToken for typed deserialization.
 */
package pellevan.saykit.billing

import com.google.gson.reflect.TypeToken

class ResponseTypeToken2 : TypeToken<ResponseModel>()
