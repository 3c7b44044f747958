package pellevan.saykit

import com.google.gson.JsonObject
import java.util.concurrent.atomic.AtomicBoolean
import org.robolectric.android.controller.ActivityController
import stubs.backend.LocalBackend

/**
 * Starts the game and inits SayKit with the backend (and the game's default config, if any), then
 * waits for Done and the server's config.
 */
fun startWithBackend(backend: LocalBackend, config: SayKitConfig = SayKitConfig("test-app"), rawConfigJson: String? = null): ActivityController<TestGameActivity> {
    val game = startGame()
    val updated = AtomicBoolean(false)
    SayKit.Callbacks.setRemoteConfigUpdatedCallback { updated.set(true) }
    SayKit.initIfNeeded(config, backend.environmentParams(), rawConfigJson)
    runUntil { SayKit.initState == SayKitInitState.Done && updated.get() }
    return game
}

/**
 * The events named name that the backend got, once it has count of them (waiting up to timeoutMillis).
 */
fun LocalBackend.awaitEvents(name: String, count: Int = 1, timeoutMillis: Long = 10_000): List<JsonObject> {
    runUntil(timeoutMillis) { events().count { it.get("name").asString == name } >= count }
    return events().filter { it.get("name").asString == name }
}

/**
 * The names of the events the backend got, in order.
 */
fun LocalBackend.eventNames(): List<String> = events().map { it.get("name").asString }
