package pellevan.saykit

/**
 * Where an item came from, or went: the game tells it with trackItem and trackItemLoss.
 */
enum class SayKitItemSourceType(val code: Int) {
    Other(0),
    Purchase(1),
    Reward(2),
    Gameplay(3),
}
