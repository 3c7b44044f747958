/*
 * Checks that with gdpr_applicable and consent_ui_admob set in the runtime config, init shows the
 * User Messaging Platform's form as an AlertDialog. While the form is up, the platform's consent
 * status is REQUIRED. After its positive button is clicked, init goes on to Done, the status
 * becomes OBTAINED and SayKit reports GDPR consent as given.
 */
package pellevan.saykit

import android.app.AlertDialog
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import stubs.backend.LocalBackend

@RunWith(RobolectricTestRunner::class)
class GoogleConsentTest {
    @Test
    fun initShowsGoogleFormWhereTheConfigPicksIt() {
        LocalBackend.start().use { backend ->
            LocalBackend.setRuntime("gdpr_applicable", 1_700_000_000)
            LocalBackend.setRuntime("consent_ui_admob", 1)
            startGame()
            SayKit.initIfNeeded(SayKitConfig("test-app"), backend.environmentParams(), """{"runtime":{"request_config_timeout":5}}""")
            // The as? cast gives null for any dialog that is not an AlertDialog, so the wait ends
            // only once the form itself shows.
            runUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
            // The same ConsentInformation object is read before and after the click, so the status
            // change is seen on one instance.
            val information = UserMessagingPlatform.getConsentInformation(RuntimeEnvironment.getApplication())
            assertEquals(ConsentInformation.ConsentStatus.REQUIRED, information.consentStatus)

            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            runUntil { SayKit.initState == SayKitInitState.Done }
            assertEquals(ConsentInformation.ConsentStatus.OBTAINED, information.consentStatus)
            assertTrue(SayKit.getGdprStatus())
        }
    }
}
