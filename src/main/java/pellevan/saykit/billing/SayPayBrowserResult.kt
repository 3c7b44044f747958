package pellevan.saykit.billing

/**
 * LinkedHashMap keeps the arguments in insertion order.
 */
data class SayPayBrowserResult(val arguments: LinkedHashMap<String, String>) : DeepLinkData() {
}
