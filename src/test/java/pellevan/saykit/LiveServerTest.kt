/*
 * Checks batching of live-server requests. Three requests are made back to back. The first goes
 * alone, and the two that come while it is in flight share a second request, so the live endpoint
 * is hit twice and two sk_live_request events are logged. Each callback fires once: both echoes
 * succeed with their data parsed back ({"n":1} arrives without its spaces), and the unknown
 * request errs. The last batch carries the app key and the requests of b and c.
 */
package pellevan.saykit

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.LocalBackend
import com.google.gson.JsonParser

@RunWith(RobolectricTestRunner::class)
class LiveServerTest {
    @Test
    fun requestsThatComeWhileOneIsSentGoInOneBatchAndEachCallbackFiresOnce() {
        LocalBackend.start().use { backend ->
            startWithBackend(backend)
            val calls = mutableListOf<String>()

            SayKit.requestLiveServer("echo", """ {"n":1} """, RecordingLiveCallback(calls, "a"))
            SayKit.requestLiveServer("echo", """{"n":2}""", RecordingLiveCallback(calls, "b"))
            SayKit.requestLiveServer("unknown", null, RecordingLiveCallback(calls, "c"))
            // Sleeping 1.5 s after the third callback gives a repeated callback time to show up in
            // the size check below.
            runUntil { synchronized(calls) { calls.size == 3 } }
            Thread.sleep(1500)

            assertEquals(3, calls.size)
            assertTrue(calls.any { it.startsWith("""a success {"data":{"n":1},"server_time":""") })
            assertTrue(calls.any { it.startsWith("""b success {"data":{"n":2},"server_time":""") })
            assertTrue("c error" in calls)
            assertEquals(2, backend.requests().count { it == "/service.example/live/request" })
            runUntil { backend.events().count { it.get("name").asString == "sk_live_request" } == 2 }
            val batch = JsonParser.parseString(backend.events().last { it.get("name").asString == "sk_live_request" }.get("str1").asString).asJsonObject
            assertEquals("test-app", batch.get("app_key").asString)
            // data goes as a JSON string, not a nested object, and a request made with null data
            // has no data key.
            assertEquals("""[{"request":"echo","data":"{\"n\":2}"},{"request":"unknown"}]""", batch.get("requests").toString())
        }
    }
}
