package pellevan.saykit

import android.Manifest
import android.os.Looper
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import pellevan.bridge.unity.SayKitBridgeActivity

/**
 * The game's activity in tests, as the game declares it.
 */
class TestGameActivity : SayKitBridgeActivity()

const val APP_VERSION = "1.4.0"

/**
 * Starts the game's activity in an app of version APP_VERSION, where the player has allowed
 * notifications (the backend's config asks for that permission at init).
 */
fun startGame(): ActivityController<TestGameActivity> {
    val context = RuntimeEnvironment.getApplication()
    shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).apply {
        versionName = APP_VERSION
        @Suppress("DEPRECATION")
        versionCode = 140
    }
    return Robolectric.buildActivity(TestGameActivity::class.java).setup()
}

/**
 * Lets the main looper and the SDK's background threads run until condition holds. With a step, the
 * main looper's clock also moves that much each 10 ms of real time.
 */
fun runUntil(timeoutMillis: Long = 10_000, step: Duration = Duration.ZERO, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMillis ms" }
        if (step.isZero) shadowOf(Looper.getMainLooper()).idle() else shadowOf(Looper.getMainLooper()).idleFor(step)
        Thread.sleep(10)
    }
}
