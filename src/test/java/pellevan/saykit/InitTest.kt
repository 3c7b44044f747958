/*
 * Checks that init reports each of its three states to the bridge callback once and in order, even
 * when initIfNeeded is called twice, with the second call passing no config. The progress values
 * are 0.3, 0.6 and 1.0. The server's config arrives once, whether before or after Done.
 */
package pellevan.saykit

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pellevan.bridge.unity.SayKitBridge
import stubs.backend.LocalBackend

@RunWith(RobolectricTestRunner::class)
class InitTest {
    @Test
    fun initRunsItsStepsOnceAndEndsDone() {
        LocalBackend.start().use { backend ->
            startGame()
            val steps = mutableListOf<String>()
            SayKitBridge.setCallback(RecordingBridgeCallback(steps))
            // Before any init, the config request timestamp is -1.
            assertEquals(-1, SayKit.getRequestConfigTimestamp())

            SayKit.initIfNeeded(SayKitConfig("test-app"), backend.environmentParams(), """{"runtime":{"timestamp":5}}""")
            // This call comes while the first init is running and adds no steps of its own.
            SayKit.initIfNeeded(SayKitConfig("test-app"), backend.environmentParams(), null)
            runUntil { SayKit.initState == SayKitInitState.Done }
            runUntil { steps.contains("onRemoteConfigUpdated") }

            // The server's config may arrive before or after Done; the steps come once each, in order.
            assertEquals(listOf("onInitStateChanged 1 0.3", "onInitStateChanged 2 0.6", "onInitStateChanged 3 1.0"), steps.filter { it.startsWith("onInitStateChanged") })
            assertEquals(1, steps.count { it == "onRemoteConfigUpdated" })
        }
    }
}
