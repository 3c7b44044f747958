package pellevan.saykit.internal

/**
 * An id the game sets: the player id, the Firebase UID or the experiment device id.
 */
class IdValue {
    suspend fun set(value: String?): Unit = TODO("analytics")
}
