package pellevan.shared.util

import android.app.Activity

/**
 * What activity does on back instead of finishing; the activity's onBackPressed calls it.
 */
class BackPressedCallback(activity: Activity, private val onBack: () -> Unit) {
    fun onBackPressed() {
        onBack()
    }
}
