/*
 * Gives the Firebase Analytics instance for the context, fetched again on each read.
 */
package pellevan.saykit.internal

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseAnalyticsServiceImpl(private val context: Context) {
    val firebaseAnalytics: FirebaseAnalytics
        get() = FirebaseAnalytics.getInstance(context)
}
