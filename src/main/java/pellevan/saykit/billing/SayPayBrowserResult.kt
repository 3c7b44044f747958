/*
 * DeepLinkData holding string arguments in insertion order, with the map exposed as a plain JVM
 * field.
 */
package pellevan.saykit.billing

data class SayPayBrowserResult(@JvmField val arguments: LinkedHashMap<String, String>) : DeepLinkData() {
}
