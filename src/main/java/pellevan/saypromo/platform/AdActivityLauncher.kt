/*
 * Starts SayPromoAdActivity from the caller's activity; the intent carries no extras, so the ad
 * travels through AdScreenDataManager.
 */
package pellevan.saypromo.platform

import android.app.Activity
import android.content.Intent
import pellevan.saypromo.screen.SayPromoAdActivity

/**
 * Opens the ad's screen over activity.
 */
class AdActivityLauncher(private val activity: Activity) {
    fun show() {
        activity.startActivity(Intent(activity, SayPromoAdActivity::class.java))
    }
}
