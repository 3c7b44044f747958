package pellevan.saykit

import android.content.Intent
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The next screen the SDK started, once it has.
 */
fun nextScreen(): Intent {
    var intent: Intent? = null
    runUntil {
        intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        intent != null
    }
    return intent!!
}

/**
 * Records what a live request's callback gets, one line each: "tag success json" or "tag error".
 */
class RecordingLiveCallback(private val calls: MutableList<String>, private val tag: String) : SayKitRequestLiveServerCallback {
    override fun onSuccess(json: String) {
        synchronized(calls) { calls.add("$tag success $json") }
    }

    override fun onError() {
        synchronized(calls) { calls.add("$tag error") }
    }
}

/**
 * Inits SayKit with the backend and waits until it is done and the server's config is in.
 */
fun initWithBackend(environmentParams: String, calls: MutableList<String>) {
    pellevan.bridge.unity.SayKitBridge.setCallback(RecordingBridgeCallback(calls))
    SayKit.initIfNeeded(SayKitConfig("test-app"), environmentParams, null)
    runUntil { SayKit.initState == SayKitInitState.Done && synchronized(calls) { "onRemoteConfigUpdated" in calls } }
}
