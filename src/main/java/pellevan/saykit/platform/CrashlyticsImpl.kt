/*
 * Hands a throwable to Firebase Crashlytics, asking FirebaseCrashlytics.getInstance() for its
 * instance on every call.
 */
package pellevan.saykit.platform

import com.google.firebase.crashlytics.FirebaseCrashlytics

class CrashlyticsImpl {
    val firebaseCrashlytics: FirebaseCrashlytics
        get() = FirebaseCrashlytics.getInstance()

    fun recordException(throwable: Throwable) {
        firebaseCrashlytics.recordException(throwable)
    }
}
