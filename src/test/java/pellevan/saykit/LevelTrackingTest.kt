/*
 * Checks what the level, extra-level and chunk tracking calls send and the playing times they
 * measure from the stood-still clock moved by advanceBy. In the events shown, param1 holds seconds
 * played. The level starts at 0 s and the extra runs from 4 s to 5 s, so param1 is 1. The chunk
 * starts at 5 s, and completing the level at 7 s gives level_completed a param1 of 7 and ends the
 * chunk with a param1 of 2. A chunk completion after that sends nothing. Failing level 4, which
 * was never started, sends a param1 of 0. Strings arrive trimmed, extra maps go as JSON in str2,
 * and the last argument goes to type.
 */
package pellevan.saykit

import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import pellevan.saykit.internal.AppServices
import pellevan.saykit.internal.PlayerPrefs
import stubs.backend.LocalBackend

@RunWith(RobolectricTestRunner::class)
class LevelTrackingTest {
    @Test
    fun levelsExtrasAndChunksReachTheBackendWithTheirPlayingTime() {
        LocalBackend.start().use { backend ->
            startWithBackend(backend)
            // Set to true first so that the reset done by the level start shows.
            AppServices.interstitialLostTracker.wasShown = true

            SayKit.trackLevelStarted(3, 0, 7, " forest ", null, "main")
            // A start resets the interstitial-lost tracker and leaves the level for the game in
            // PlayerPrefs.
            assertFalse(AppServices.interstitialLostTracker.wasShown)
            // PlayerPrefs now holds the level number 3 for the game to read.
            assertEquals(3, PlayerPrefs.getInt("SAYKIT_ANALYTIC_LEVEL"))
            ShadowSystemClock.advanceBy(Duration.ofSeconds(4))
            SayKit.trackLevelExtraStarted(1, null, null, " bonus ")
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
            SayKit.trackLevelExtraCompleted(10, 1, null, null, "bonus")
            SayKit.trackChunkStarted("boss", 2, mapOf("hp" to 300), "fight")
            ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
            // Completing the level ends the running chunk; a chunk ends once, and a level that was
            // not started has no playing time.
            SayKit.trackLevelCompleted(3, 900, 7, null, null, "main")
            // The chunk already ended with the level, so this sends no chunk_completed; the
            // single() below would throw on a second one.
            SayKit.trackChunkCompleted("late", null as String?)
            // Level 4 was never started, so its failure has no playing time and param1 is 0.
            SayKit.trackLevelFailed(4, 0, 0, null, null, null)

            val failed = backend.awaitEvents("level_failed").single()
            assertEquals(0, failed.get("param1").asInt)
            val started = backend.awaitEvents("level_started").single()
            assertEquals(7, started.get("param3").asInt)
            assertEquals("forest", started.get("str1").asString)
            assertEquals("main", started.get("type").asString)
            assertEquals(1, backend.awaitEvents("level_extra_completed").single().get("param1").asInt)
            val chunkStarted = backend.awaitEvents("chunk_started").single()
            assertEquals("boss", chunkStarted.get("str1").asString)
            assertEquals("""{"hp":300}""", chunkStarted.get("str2").asString)
            assertEquals("fight", chunkStarted.get("type").asString)
            val completed = backend.awaitEvents("level_completed").single()
            assertEquals(7, completed.get("param1").asInt)
            assertEquals(900, completed.get("param2").asInt)
            val chunkCompleted = backend.awaitEvents("chunk_completed").single()
            // 2 s ran between the chunk's start at 5 s and the level's completion at 7 s; param3
            // is also 2.
            assertEquals(2, chunkCompleted.get("param1").asInt)
            assertEquals(2, chunkCompleted.get("param3").asInt)
            assertEquals("boss", chunkCompleted.get("str1").asString)
            // The chunk ended by the level's completion is reported as completed, not failed.
            assertFalse("chunk_failed" in backend.eventNames())
        }
    }
}
