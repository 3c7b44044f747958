/*
 * Checks the support shortcut path, which needs no backend and no init call. A MAIN intent with
 * the saykit.shortcut.support extra reaches the running game activity through newIntent, and that
 * activity starts SupportPageActivity. Closing that page without a submit sends the game a single
 * onSupportResult false.
 */
package pellevan.saykit

import android.content.Intent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import pellevan.bridge.unity.SayKitBridge
import pellevan.saykit.feature.support_page.SupportPageActivity

@RunWith(RobolectricTestRunner::class)
class SupportShortcutTest {
    @Test
    fun shortcutOpensThePageAndClosingWithoutSubmittingReportsFalse() {
        val game = startGame()
        val calls = mutableListOf<String>()
        SayKitBridge.setCallback(RecordingBridgeCallback(calls))

        game.newIntent(Intent(Intent.ACTION_MAIN).putExtra("saykit.shortcut.support", true))
        val screen = nextScreen()
        assertEquals(SupportPageActivity::class.java.name, screen.component?.className)
        val page = Robolectric.buildActivity(SupportPageActivity::class.java, screen).setup().get()
        page.findViewById<View>(R.id.sk_close_button).performClick()

        runUntil { synchronized(calls) { calls.isNotEmpty() } }
        // The whole list is compared, so the test shows that the close was reported once and
        // nothing else reached the bridge.
        assertEquals(listOf("onSupportResult false"), calls)
    }
}
