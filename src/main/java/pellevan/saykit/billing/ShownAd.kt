/*
 * Immutable pairing of an AdType with an AdInfo2 value, with data-class equality and copy.
 */
package pellevan.saykit.billing

data class ShownAd(val type: AdType, val info: AdInfo2)
