package pellevan.saykit.internal

import android.content.Context

/**
 * Hands out the application context, set by AppServices.init.
 */
class ProviderImpl {
    @Volatile
    lateinit var context: Context
}
