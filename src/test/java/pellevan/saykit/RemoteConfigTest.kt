/*
 * Runs a full SayKit start against the local backend, with a raw config passed to initIfNeeded. It
 * checks that the backend's config replaces the raw one, is written to a file named after the app
 * version, and drives the values SayKit reports. It then checks the rate limit of
 * requestRemoteConfigUpdate by moving Robolectric's clock and counting the config requests the
 * backend receives.
 */
package pellevan.saykit

import android.os.SystemClock
import java.io.File
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import stubs.backend.LocalBackend

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {
    @Test
    fun configComesFromTheServerIsStoredForTheAppVersionAndUpdatesAreThrottled() {
        LocalBackend.start().use { backend ->
            val game = startGame()
            val updates = mutableListOf<String>()
            // Each update path is added under a lock on the list, which runUntil also reads.
            SayKit.Callbacks.setRemoteConfigUpdatedCallback { synchronized(updates) { updates.add(it) } }
            SayKit.initIfNeeded(SayKitConfig("test-app"), backend.environmentParams(), """{"runtime":{"interstitial_start_timeout":10},"game_settings":{"level_cap":50}}""")
            runUntil { SayKit.initState == SayKitInitState.Done && updates.size == 1 }

            // The server's config replaced the raw one and was stored under this app version.
            val path = SayKit.remoteConfigPath
            assertEquals(path, updates.single())
            assertTrue(path.endsWith("remote_config_$APP_VERSION.json"))
            val stored = JSONObject(File(path).readText())
            assertEquals(stored.getJSONObject("runtime").getInt("timestamp"), SayKit.getRequestConfigTimestamp())
            assertTrue(SayKit.getRequestConfigTimestamp() > 0)
            // 30 differs from the raw config's interstitial_start_timeout of 10, which shows the
            // raw value is no longer in use.
            assertEquals(30, SayKit.getStartInterstitialTimeout())
            assertEquals(0, SayKit.Purchases.subscriptionExpirationTimestamp)
            assertEquals("normal", JSONObject(SayKit.gameSettingsJson).getString("difficulty"))
            assertEquals(listOf("/service.example/config"), backend.requests().filter { it.endsWith("config") })

            // Requests are refused up to 15 whole seconds after the last one (the first at 0 s).
            assertFalse(SayKit.requestRemoteConfigUpdate())
            // Advances by the gap between elapsed realtime and 16,000 ms, so the clock reads 16 s
            // however long the start took.
            ShadowSystemClock.advanceBy(Duration.ofMillis(16_000 - SystemClock.elapsedRealtime()))
            assertTrue(SayKit.requestRemoteConfigUpdate())
            assertFalse(SayKit.requestRemoteConfigUpdate())
            // Now at 31 s, exactly 15 s after the request accepted at 16 s, which is still
            // refused; one more second, to 32 s, lets the next one through.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(15))
            assertFalse(SayKit.requestRemoteConfigUpdate())
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
            assertTrue(SayKit.requestRemoteConfigUpdate())
            // Three updates in all: the one from start plus the two accepted requests. A refused
            // request sends nothing, as the backend's count of three confirms.
            runUntil { updates.size == 3 }
            assertEquals(3, backend.requests().count { it.endsWith("config") })
            game.pause()
        }
    }
}
