/*
 * Ad-show failures: only Web carries a debug message, while Video and Finished always report null.
 */
package pellevan.saypromo

sealed class SayPromoAdShowError(
    val message: String?
) {
    class Web(debugMessage: String) : SayPromoAdShowError(debugMessage)
    class Video protected constructor() : SayPromoAdShowError(null)
    class Finished protected constructor() : SayPromoAdShowError(null)
}
