package pellevan.saykit.billing

import android.content.Context

/**
 * Holds what the catalogue is set up with: the application's context.
 */
class CatalogueInitializerImpl(val dependencies: Dependencies) {
    interface Dependencies {
        val context: Context
    }
}
