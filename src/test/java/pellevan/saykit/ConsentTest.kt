package pellevan.saykit

import android.view.View
import android.widget.TextView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import pellevan.saykit.internal.PlayerPrefs
import stubs.backend.LocalBackend

@RunWith(RobolectricTestRunner::class)
class ConsentTest {
    @Test
    fun initAsksForConsentWhereTheConfigWantsItAndKeepsTheAnswerWithItsTime() {
        LocalBackend.start().use { backend ->
            LocalBackend.setRuntime("gdpr_applicable", 1_700_000_000)
            startGame()
            SayKit.initIfNeeded(SayKitConfig("test-app"), backend.environmentParams(), """{"runtime":{"request_config_timeout":5}}""")
            runUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
            val popup = ShadowDialog.getLatestDialog()

            // Init waits at its consent step: before Done nothing applies and no consent counts.
            assertEquals(SayKitInitState.Services, SayKit.initState)
            assertFalse(SayKit.isGdprApplicable())
            assertFalse(SayKit.getGdprStatus())
            assertEquals("Your privacy", popup.findViewById<TextView>(R.id.sk_consent_unity_title)!!.text)

            // The privacy link opens the localized privacy policy.
            popup.findViewById<View>(R.id.sk_consent_unity_privacy)!!.performClick()
            assertEquals("https://publisher.example/privacy-policy", nextScreen().dataString)

            // OK is off until the player ticks the box; then it ends the step and init goes on.
            val ok = popup.findViewById<View>(R.id.sk_consent_unity_button_ok)!!
            assertFalse(ok.isEnabled)
            popup.findViewById<View>(R.id.sk_consent_unity_button_accept)!!.performClick()
            assertTrue(ok.isEnabled)
            ok.performClick()
            runUntil { SayKit.initState == SayKitInitState.Done }
            assertFalse(popup.isShowing)
            assertTrue(SayKit.isGdprApplicable())
            assertTrue(SayKit.getGdprStatus())
            val now = (System.currentTimeMillis() / 1000).toInt()
            val kept = PlayerPrefs.getInt("SAYKIT_GDPR_TIMESTAMP")
            assertTrue(kept in now - 60..now)

            // A config asking for consent newer than the one given turns the status off.
            LocalBackend.setRuntime("gdpr_applicable", kept + 100)
            ShadowSystemClock.advanceBy(Duration.ofSeconds(16))
            assertTrue(SayKit.requestRemoteConfigUpdate())
            runUntil { !SayKit.getGdprStatus() }

            // Under the config it was given for, revoking turns it off.
            LocalBackend.setRuntime("gdpr_applicable", kept)
            ShadowSystemClock.advanceBy(Duration.ofSeconds(16))
            assertTrue(SayKit.requestRemoteConfigUpdate())
            runUntil { SayKit.getGdprStatus() }
            SayKit.revokeGdprConsent()
            runUntil { !SayKit.getGdprStatus() }
        }
    }
}
