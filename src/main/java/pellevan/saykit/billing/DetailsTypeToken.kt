/*
 * Subclasses Gson's TypeToken so the Details type is captured for reflective lookups.
 */
package pellevan.saykit.billing

import com.google.gson.reflect.TypeToken

class DetailsTypeToken: TypeToken<Details>()
