package pellevan.saykit.internal

import pellevan.saykit.billing.DeepLinkData

/**
 * A webshop link with state=login: its query parameters.
 */
data class WebShopLogin(val arguments: LinkedHashMap<String, String>) : DeepLinkData()
