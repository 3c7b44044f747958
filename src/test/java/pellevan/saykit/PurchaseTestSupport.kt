/*
 * Shared setup for the purchase and offerwall tests. startInitializedGame starts the game, records
 * bridge calls into a list and waits until SayKit init is done. answer turns SayKit's
 * callback-style calls into a parsed JSON result.
 */
package pellevan.saykit

import org.json.JSONObject
import org.robolectric.android.controller.ActivityController
import pellevan.bridge.unity.SayKitBridge
import stubs.backend.LocalBackend

/**
 * The game started, init done against the backend.
 */
fun startInitializedGame(backend: LocalBackend, calls: MutableList<String> = mutableListOf()): ActivityController<TestGameActivity> {
    val game = startGame()
    SayKitBridge.setCallback(RecordingBridgeCallback(calls))
    // The third argument gives init an empty runtime settings object.
    SayKit.initIfNeeded(SayKitConfig("test-app"), backend.environmentParams(), """{"runtime":{}}""")
    runUntil { SayKit.initState == SayKitInitState.Done }
    return game
}

/**
 * The JSON a SayKit.Purchases call hands its callback.
 */
fun answer(call: (((String) -> Unit)) -> Unit): JSONObject {
    var result: String? = null
    // The callback may run on another thread or later on a looper, so result is only read after
    // runUntil sees it set.
    call { result = it }
    runUntil { result != null }
    // A non-JSON answer makes the JSONObject constructor throw, which fails the test.
    return JSONObject(result!!)
}
