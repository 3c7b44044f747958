package pellevan.saypromo

/**
 * Message is nullable because Video and Finished pass null; only Web supplies text.
 */
sealed class SayPromoAdShowError(
    val message: String?
) {
    class Web(message: String) : SayPromoAdShowError(message)
    class Video protected constructor() : SayPromoAdShowError(null)
    class Finished protected constructor() : SayPromoAdShowError(null)
}
