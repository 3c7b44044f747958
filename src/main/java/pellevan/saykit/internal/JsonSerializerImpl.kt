/*
 * Holds the Gson instance that its dependencies supply.
 */
package pellevan.saykit.internal

import com.google.gson.Gson

class JsonSerializerImpl(val dependencies: Dependencies) {
    interface Dependencies {
        val gson: Gson
    }
}
