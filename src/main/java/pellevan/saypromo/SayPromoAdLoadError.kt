/*
 * Sealed set of nine ad-load failure kinds, each carrying a debug message exposed as message.
 * Because the class is sealed, an exhaustive when over a SayPromoAdLoadError must handle every
 * subclass.
 */
package pellevan.saypromo

sealed class SayPromoAdLoadError(
    val message: String
) {
    class NoInternet(debugMessage: String) : SayPromoAdLoadError(debugMessage)
    class Timeout(debugMessage: String) : SayPromoAdLoadError(debugMessage)
    class Unknown(debugMessage: String) : SayPromoAdLoadError(debugMessage)
    class Parse(debugMessage: String) : SayPromoAdLoadError(debugMessage)
    class NoFill(debugMessage: String) : SayPromoAdLoadError(debugMessage)
    class Server(debugMessage: String) : SayPromoAdLoadError(debugMessage)
    class NoSpace(debugMessage: String) : SayPromoAdLoadError(debugMessage)
    class IoServer(debugMessage: String) : SayPromoAdLoadError(debugMessage)
    class IoFile(debugMessage: String) : SayPromoAdLoadError(debugMessage)
}
