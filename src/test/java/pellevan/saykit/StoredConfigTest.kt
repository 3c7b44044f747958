/*
 * Writes a config file for this app version before start, then starts SayKit with a backend that
 * is already closed and a different raw config. It checks that the timestamp, the interstitial
 * timeout and the game settings all come from the stored file.
 */
package pellevan.saykit

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pellevan.saykit.billing.RemoteConfigManager
import stubs.backend.LocalBackend

@RunWith(RobolectricTestRunner::class)
class StoredConfigTest {
    @Test
    fun theConfigStoredForThisAppVersionWinsOverTheRawOne() {
        RemoteConfigManager.configFile(RuntimeEnvironment.getApplication(), APP_VERSION).apply {
            parentFile!!.mkdirs()
            writeText("""{"runtime":{"timestamp":42,"interstitial_start_timeout":12},"game_settings":{"from":"stored"}}""")
        }
        // Started only to get its parameters and closed at once, so no fresh config can be
        // fetched.
        val gone = LocalBackend.start().apply { close() }
        startGame()
        SayKit.initIfNeeded(SayKitConfig("test-app"), gone.environmentParams(), """{"runtime":{"timestamp":7},"game_settings":{"from":"raw"}}""")
        runUntil { SayKit.initState == SayKitInitState.Done }

        assertEquals(42, SayKit.getRequestConfigTimestamp())
        assertEquals(12, SayKit.getStartInterstitialTimeout())
        assertEquals("stored", JSONObject(SayKit.gameSettingsJson).getString("from"))
    }
}
