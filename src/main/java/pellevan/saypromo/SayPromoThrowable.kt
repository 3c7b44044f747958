/*
 * Declares the closed set of errors that SayPromo reports, each a Throwable that can be thrown or
 * passed on. Because the class is sealed, a `when` over these cases can be exhaustive.
 */
package pellevan.saypromo

/**
 * The private constructor means only the subclasses nested here can extend it. Message and cause
 * default to null.
 */
sealed class SayPromoThrowable private constructor(
    override val message: String? = null,
    override val cause: Throwable? = null,
) : Throwable(message, cause) {
    /**
     * IoFile and IoServer carry neither a message nor a cause.
     */
    class IoFile : SayPromoThrowable()
    class IoServer : SayPromoThrowable()
    class NoFill(message: String) : SayPromoThrowable(message)
    class NoInternet(message: String, throwable: Throwable?) : SayPromoThrowable(message, throwable)
    /**
     * Unlike NoInternet and Parse, the cause here is optional and defaults to null.
     */
    class NoSpace(message: String, throwable: Throwable? = null) : SayPromoThrowable(message, throwable)
    class Parse(message: String, throwable: Throwable?) : SayPromoThrowable(message, throwable)
    class Server(message: String) : SayPromoThrowable(message)
    class Web(message: String) : SayPromoThrowable(message)
}
