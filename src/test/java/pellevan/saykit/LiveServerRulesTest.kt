package pellevan.saykit

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pellevan.saykit.billing.RemoteConfigManager
import stubs.backend.LocalBackend

@RunWith(RobolectricTestRunner::class)
class LiveServerRulesTest {
    @Test
    fun blankNameDisabledConfigAndAFailedBatchEachErrOnce() {
        val backend = LocalBackend.start()
        startWithBackend(backend)
        val calls = mutableListOf<String>()

        // A blank name, and any name while the config disables live requests: an error, and no request.
        SayKit.requestLiveServer("  ", null, RecordingLiveCallback(calls, "blank"))
        RemoteConfigManager.config.runtime.disable_live_request = 1
        SayKit.requestLiveServer("echo", null, RecordingLiveCallback(calls, "disabled"))
        runUntil { synchronized(calls) { calls.size == 2 } }
        // Each call is answered on an IO thread of its own: in either order.
        assertEquals(listOf("blank error", "disabled error"), calls.sorted())
        assertEquals(0, backend.requests().count { it == "/service.example/live/request" })

        // When the server can't be reached, every request of the batch errs.
        RemoteConfigManager.config.runtime.disable_live_request = 0
        backend.close()
        SayKit.requestLiveServer("echo", null, RecordingLiveCallback(calls, "x"))
        SayKit.requestLiveServer("echo", null, RecordingLiveCallback(calls, "y"))
        runUntil { synchronized(calls) { calls.size == 4 } }
        Thread.sleep(1500)
        assertEquals(listOf("x error", "y error"), calls.drop(2))
    }
}
