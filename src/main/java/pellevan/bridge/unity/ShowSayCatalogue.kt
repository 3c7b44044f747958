package pellevan.bridge.unity

import pellevan.saykit.SayKit

/**
 * Shows the catalogue for the game; that it was shown reaches the game's onSayCatalogueShown.
 */
@Suppress("unused")
fun showSayCatalogue(placement: String?, params: String?) {
    SayKit.NonPublic.SayCatalogue.show(placement, params) { SayKitBridge.onSayCatalogueShown(it) }
}
