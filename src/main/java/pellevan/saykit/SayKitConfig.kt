package pellevan.saykit

/**
 * What the game hands to initIfNeeded: its app key at SayKit's backend, and its Adjust app token
 * if the game uses Adjust (attribution).
 */
class SayKitConfig @JvmOverloads constructor(val appKey: String, val adjustToken: String? = null)
