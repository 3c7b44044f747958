package pellevan.saykit.util

/**
 * A request the server answered with an HTTP code other than 2xx.
 */
class NetworkError(val code: Int) : Exception("HTTP $code")
