package pellevan.saykit

import android.app.Activity
import android.content.Intent
import com.google.gson.JsonObject
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import pellevan.saykit.internal.AppServices
import stubs.backend.LocalBackend

/**
 * Inits SayKit with the backend's config (its ads settings) in the started game and lets the
 * mediation init run.
 */
fun initAds(backend: LocalBackend, calls: MutableList<String>) {
    pellevan.bridge.unity.SayKitBridge.setCallback(RecordingBridgeCallback(calls))
    SayKit.initIfNeeded(SayKitConfig("test-app"), backend.environmentParams(), """{"runtime":{"request_config_timeout":5}}""")
    runClockUntil { SayKit.initState == SayKitInitState.Done && AppServices.adManager.isInitialized("test") }
}

/**
 * Lets the main looper's clock (the ad SDKs' delays, the skip times) and the SDK's threads run until
 * condition holds: the clock moves 100 ms each 10 ms of real time.
 */
fun runClockUntil(timeoutMillis: Long = 60_000, condition: () -> Boolean) = runUntil(timeoutMillis, Duration.ofMillis(100), condition)

/**
 * The screen the SDK started last, created as the system would; null when none was started.
 */
fun openedScreen(): ActivityController<out Activity>? {
    val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return null
    return Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup()
}

fun ActivityController<out Activity>.closeScreen() {
    get().finish()
    pause().stop().destroy()
}

fun LocalBackend.event(name: String): JsonObject? = events().lastOrNull { it.get("name").asString == name }
