/*
 * Single-method callback receiving the placement at which a catalogue was shown.
 */
package pellevan.saykit

fun interface SayKitSayCatalogShownCallback {
    fun onSayCatalogueShown(placement: String)
}
