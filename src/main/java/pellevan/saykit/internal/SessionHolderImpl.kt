package pellevan.saykit.internal

import java.util.UUID

/**
 * One session per start of the app's process.
 */
class SessionHolderImpl {
    private val id = UUID.randomUUID().toString()

    fun sessionId(): String = id
}
