package pellevan.shared.util

import android.app.Activity

/**
 * What an activity does on back instead of finishing.
 */
class BackPressedCallback(activity: Activity, private val onBack: () -> Unit) {
    fun onBackPressed() {
        onBack()
    }
}
