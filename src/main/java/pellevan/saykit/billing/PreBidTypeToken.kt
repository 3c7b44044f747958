/*
 * A Gson type token that captures the UserPreferences type for serialization calls.
 */
package pellevan.saykit.billing

import com.google.gson.reflect.TypeToken

internal class PreBidTypeToken : TypeToken<UserPreferences>()
