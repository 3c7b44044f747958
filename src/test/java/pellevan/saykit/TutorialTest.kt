package pellevan.saykit

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.backend.LocalBackend

@RunWith(RobolectricTestRunner::class)
class TutorialTest {
    @Test
    fun stepsAreTrackedAndTheCompletionOnceForGood() {
        LocalBackend.start().use { backend ->
            // The ping events are read at init, from the game's default config here; a level rule
            // without its number leaves the others.
            startWithBackend(backend, rawConfigJson = """{"settings":{"ping_events":"level_completed_every,tutorial_completed"}}""")
            SayKit.trackTutorialStep("intro", "jump")
            SayKit.trackTutorialCompleted()
            SayKit.trackTutorialCompleted()
            SayKit.trackScreen("after")

            backend.awaitEvents("screen")
            val step = backend.awaitEvents("tutorial_step").single()
            assertEquals("intro", step.get("str1").asString)
            assertEquals("jump", step.get("str2").asString)
            assertEquals(1, backend.eventNames().count { it == "tutorial_completed" })
            // The flag is in the game's PlayerPrefs, which later starts read.
            val context = RuntimeEnvironment.getApplication()
            val playerPrefs = context.getSharedPreferences("${context.packageName}.v2.playerprefs", Context.MODE_PRIVATE)
            assertEquals(1, playerPrefs.getInt("SAYKIT_US_G_TUTORIAL_FINISH", 0))
        }
    }
}
