package pellevan.saykit.internal

/**
 * The context the game is in (a mode, a screen...), sent with each event from when it is set.
 */
class GameContextProviderImpl {
    @Volatile
    var current: String? = null
        private set

    fun setContext(context: String) {
        current = context
    }
}
