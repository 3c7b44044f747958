/*
 * Follows push and deep-link handling through the Unity bridge callback, starting before SayKit
 * init. The notification token is empty at first. A request fills it and reports it, and a second
 * request reports the same token again. A game link and a link from an opened notification reach
 * the game as JSON at once. The notification open is reported only after init, as pending. Init
 * with customNotificationRequest then asks the game's activity for the notification permission.
 */
package pellevan.saykit

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pellevan.bridge.unity.SayKitBridge
import stubs.backend.LocalBackend

@RunWith(RobolectricTestRunner::class)
class PushAndDeepLinksTest {
    @Test
    fun theTokenAndDeepLinksReachTheGameAndANotificationOpenedDuringInitIsReportedOnce() {
        LocalBackend.start().use { backend ->
            startProcess()
            val game = startGame()
            val calls = mutableListOf<String>()
            // Reads the recorded calls under their lock and keeps those whose name starts with the
            // prefix.
            fun calls(prefix: String) = synchronized(calls) { calls.filter { it.startsWith(prefix) } }
            SayKitBridge.setCallback(RecordingBridgeCallback(calls))

            // The push token comes from the messaging service, is kept and reaches the game.
            assertEquals("", SayKit.notificationToken)
            SayKit.requestNotificationToken()
            // Each poll moves the main looper 100 ms forward, so delayed work in the token request
            // can run.
            runUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); calls("onNotificationTokenReceived").isNotEmpty() }
            val token = SayKit.notificationToken
            assertTrue(token.isNotEmpty())
            assertEquals(listOf("onNotificationTokenReceived $token"), calls("onNotificationTokenReceived"))
            SayKit.requestNotificationToken()
            // A repeated request reports again, so the count reaches two, and the token is
            // unchanged.
            runUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); calls("onNotificationTokenReceived").size == 2 }
            assertEquals(token, SayKit.notificationToken)

            // A link of the game's own reaches it as JSON.
            game.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("game://level/3?from=mail&x")))
            runUntil { calls("onDeepLinkReceived").isNotEmpty() }
            assertEquals(
                listOf("""onDeepLinkReceived {"url":"game://level/3?from=mail&x","params":{"from":"mail","x":""}}"""),
                calls("onDeepLinkReceived"),
            )

            // A notification opened before init: its link goes on at once, its open is reported
            // (as pending) once init is done.
            game.newIntent(
                Intent(Intent.ACTION_MAIN).putExtra("saykit.notification", true)
                    .putExtra("saykit.notification.id", "daily").putExtra("saykit.notification.deeplink", "game://daily"),
            )
            // The notification's link reaches the game before init, as a second
            // onDeepLinkReceived.
            runUntil { calls("onDeepLinkReceived").size == 2 }
            // With the permission denied, the customNotificationRequest setting in the init JSON
            // leads to a permission request.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
            SayKit.initIfNeeded(SayKitConfig("test-app"), backend.environmentParams(), """{"settings":{"customNotificationRequest":true}}""")
            val opened = backend.awaitEvents("sk_notification_opened").single()
            assertEquals("daily", opened.get("str1").asString)
            // param2 is 1 for this open, reported after init as pending.
            assertEquals(1, opened.get("param2").asInt)

            // The config asks for the permission to post notifications, through the game's result
            // registry.
            runUntil { shadowOf(game.get()).lastRequestedPermission != null }
            val request = shadowOf(game.get()).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
            // 0 is PackageManager.PERMISSION_GRANTED, so the request is answered as granted.
            game.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0))
            game.pause()
        }
    }
}
