package pellevan.saykit.internal

import pellevan.saykit.billing.DeepLinkData

/**
 * A webshop link with state=purchase: its query parameters.
 */
data class WebShopPurchase(val arguments: LinkedHashMap<String, String>) : DeepLinkData()
