/*
 * Drives SayKit's ad mediation against a local backend in two steps. First it asks for the
 * mediation debugger and collects the screens that open, checking their order. Then it swaps in a
 * remote config whose mediation matrix holds network types SayKit does not accept, and checks
 * three things: a fresh ad manager's initMediation returns false, nothing counts as initialized,
 * and an sk_error event reaches the backend.
 */
package pellevan.saykit

import android.content.Intent
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pellevan.saykit.billing.RemoteConfig
import pellevan.saykit.billing.RemoteConfigManager
import pellevan.saykit.billing.SettingsJson
import pellevan.saykit.internal.AdManagerImpl
import pellevan.saykit.internal.AppServices
import stubs.backend.LocalBackend

@RunWith(RobolectricTestRunner::class)
class MediationInitTest {
    @Test
    fun debuggerOpensForEachMediationAndAnUnknownMatrixLeavesAdsOff() {
        LocalBackend.start().use { backend ->
            startGame()
            initAds(backend, mutableListOf())

            // MAX's debugger, then a second later LevelPlay's test suite.
            AppServices.coroutineScopeLogic.launch { SayKit.Debug.showMediationDebugger() }
            val screens = mutableListOf<Intent>()
            // Each nextStartedActivity call takes one started screen off the queue, so the two
            // screens are gathered across several clock steps, and the loop ends once both are in.
            runClockUntil {
                shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { screens.add(it) }
                screens.size == 2
            }
            // The order matters: the MAX screen must come first and the LevelPlay one second.
            assertEquals(listOf("MAX Mediation Debugger", "LevelPlay Test Suite"), screens.map { it.getStringExtra("stand_in_title") })

            // A matrix that names a network SayKit doesn't know: no mediation starts, sk_error.
            RemoteConfigManager.config = RemoteConfig().apply {
                SettingsJson.applySettingsJson(this, """{"ads_settings":{"mediation":[[{"type":1}],[{"type":7}]]}}""")
            }
            // The manager is made after the config is replaced. Both false results then show that
            // the rejected matrix started no mediation.
            val manager = AdManagerImpl(AppServices)
            assertFalse(runBlocking { manager.initMediation() })
            assertFalse(manager.isInitialized("test"))
            // The error event is sent asynchronously, so the clock keeps running until the backend
            // has it.
            runClockUntil { backend.event("sk_error") != null }
        }
    }
}
