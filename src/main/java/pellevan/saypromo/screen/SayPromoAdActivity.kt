package pellevan.saypromo.screen

/**
 * The ad screen the manifest declares.
 */
class SayPromoAdActivity : AdActivity()
