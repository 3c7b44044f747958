package pellevan.shared.util

import android.app.Activity
import pellevan.shared.SharedModule

/**
 * Sets up the shared module for this activity's application.
 */
fun Activity.initSharedModule() {
    SharedModule.context = applicationContext
}
