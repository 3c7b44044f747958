package pellevan.saykit.internal

/**
 * An id the game sets: the player id, the Firebase UID or the experiment device id.
 */
class IdValue {
    /**
     * The id the game set, or null while it set none.
     */
    @Volatile
    var value: String? = null
        private set

    suspend fun set(value: String?): Unit = TODO("analytics")
}
