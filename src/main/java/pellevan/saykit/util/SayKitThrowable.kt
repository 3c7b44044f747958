package pellevan.saykit.util

/**
 * An error SayKit reports (to Crashlytics), with what it was doing when cause happened.
 */
class SayKitThrowable(cause: Throwable, message: String) : Exception(message, cause)
