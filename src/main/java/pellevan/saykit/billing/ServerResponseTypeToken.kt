/*
 * Keeps the full ServerResponse type at runtime so Gson can deserialize into it.
 */
package pellevan.saykit.billing

import com.google.gson.reflect.TypeToken

class ServerResponseTypeToken : TypeToken<ServerResponse>()
