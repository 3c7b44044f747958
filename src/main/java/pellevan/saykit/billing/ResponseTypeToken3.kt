/*
 * A Gson type token subclass that fixes AdsSettings as the deserialization target type.
 */
package pellevan.saykit.billing

import com.google.gson.reflect.TypeToken

class ResponseTypeToken3: TypeToken<AdsSettings>()
