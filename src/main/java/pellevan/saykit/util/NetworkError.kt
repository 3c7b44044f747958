package pellevan.saykit.util

/**
 * A server answered with an HTTP error code.
 */
class NetworkError(val code: Int) : Exception("HTTP $code")
