package pellevan.saykit.billing

/**
 * Where a loaded ad came from: the waterfall (a unit without floors, or one of floors), pre- or
 * post-bidding, the lite loader, or nothing known (EmptyOptions).
 */
abstract class AdUnitType {
    abstract val name: String
    abstract val size: Int?

    /**
     * The name as events report it, with the position among units of its kind: "floor_1".
     */
    val typeName: String?
        get() = size?.let { "${name}_$it" } ?: name
}

/**
 * A waterfall unit without floors; size counts the units without floors before it.
 */
data class DefaultAdUnitType(override val size: Int? = null) : AdUnitType() {
    override val name: String get() = "default"
}

/**
 * A waterfall unit with floors; size counts the units with floors before it.
 */
data class ReadyAdType(override val size: Int?) : AdUnitType() {
    override val name: String get() = "floor"
}

object PreBidAdUnitType : AdUnitType() {
    override val name: String get() = "pre_bid"
    override val size: Int? get() = null
}

object PostBidAdUnitType : AdUnitType() {
    override val name: String get() = "post_bid"
    override val size: Int? get() = null
}

class EmptyOptions : AdUnitType() {
    override val name: String get() = "empty"
    override val size: Int? get() = null
}

/**
 * A banner of a bidding unit (size: the index of its floor) or of a base unit (StandardAdUnitType).
 */
data class BiddingAdUnitType(override val size: Int?) : AdUnitType() {
    override val name: String get() = "bidding"
}

class StandardAdUnitType : AdUnitType() {
    override val name: String get() = "standard"
    override val size: Int? get() = null
}
