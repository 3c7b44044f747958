package pellevan.saykit

/**
 * What the game hands to initIfNeeded: its app key at SayKit's backend.
 */
class SayKitConfig(val appKey: String)
