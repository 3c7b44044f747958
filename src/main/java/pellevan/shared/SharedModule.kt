package pellevan.shared

import android.content.Context

/**
 * The shared module (catalogue, SayPromo) reaches the application through this holder once the
 * game's activity has called initSharedModule.
 */
object SharedModule {
    @Volatile
    lateinit var context: Context
}
