/*
 * Checks how ids kept in the "saykit" shared preferences reach their users. A player id stored
 * before start is set as the user id of Firebase Analytics and Crashlytics during init.
 * setFirebaseUID and setExperimentDeviceId are stored under firebase_uid and experiment_device_id,
 * and the experiment id goes out as edid on later events. Setting the player id to null removes
 * its key, and Crashlytics then gets the device id.
 */
package pellevan.saykit

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.backend.LocalBackend

@RunWith(RobolectricTestRunner::class)
class IdentityTest {
    @Test
    fun idsAreKeptAndGoWhereTheyAreUsed() {
        LocalBackend.start().use { backend ->
            val context = RuntimeEnvironment.getApplication()
            val preferences = context.getSharedPreferences("saykit", Context.MODE_PRIVATE)
            // A player id an earlier run set reaches Firebase and Crashlytics at init.
            preferences.edit().putString("player_id", "player-1").commit()
            startWithBackend(backend)
            val crashlytics = FirebaseCrashlytics.getInstance()
            assertEquals("player-1", FirebaseAnalytics.getInstance(context).userId)
            assertEquals("player-1", crashlytics.userId)

            SayKit.setFirebaseUID("uid-1")
            SayKit.setExperimentDeviceId("edid-1")
            // Only the experiment id is waited for; firebase_uid, set by the earlier call, is
            // checked once this one has landed.
            runUntil { preferences.getString("experiment_device_id", null) == "edid-1" }
            assertEquals("uid-1", preferences.getString("firebase_uid", null))
            SayKit.trackScreen("menu")
            assertEquals("edid-1", backend.awaitEvents("screen").single().get("edid").asString)

            // Without a player id, Crashlytics gets the device id.
            SayKit.setPlayerId(null)
            // The wait ends when Crashlytics' user id switches to SayKit's device id.
            runUntil { crashlytics.userId == SayKit.RuntimeInfo.deviceId }
            assertEquals(null, preferences.getString("player_id", null))
        }
    }
}
