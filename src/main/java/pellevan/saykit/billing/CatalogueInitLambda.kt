/*
 * Initialises CatalogueManager with the initializer's context, the URL as a string and the debug
 * flag.
 */
package pellevan.saykit.billing

import okhttp3.HttpUrl

import pellevan.shared.platform.CatalogueManager
import pellevan.shared.util.asString

class CatalogueInitLambda(
    private val host: CatalogueHost,
    private val url: HttpUrl,
    private val debug: Boolean,
) {
    suspend fun run() {
        val initializer = host.dependencies.catalogueInitializer
        CatalogueManager.init(
            initializer.dependencies.context,
            url.asString,
            debug,
        )
    }
}
