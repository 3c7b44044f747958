/*
 * Calls each of the game's tracking methods once and checks, field by field, the event that
 * reaches the backend. The checks show how arguments map onto param1..param3, str1, str2, type and
 * game_context. The context set by setGameContext is attached to later events, and soft income's "
 * reward " arrives trimmed. Item source types go out as their code, and trackItem's extra map is
 * sent as JSON in str2. Each awaitEvents(...).single() needs exactly one event of that name.
 */
package pellevan.saykit

import android.os.Process
import android.os.SystemClock
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.LocalBackend

@RunWith(RobolectricTestRunner::class)
class GameEventsTest {
    @Test
    fun economyItemsAndUiEventsReachTheBackend() {
        LocalBackend.start().use { backend ->
            startWithBackend(backend)
            SayKit.trackApplicationLoaded()
            SayKit.setGameContext("shop")
            SayKit.trackSoftIncome(100, 350, " reward ", "level")
            SayKit.trackHardOutcome(5, 20, "shop", null)
            SayKit.trackItem("sword", 1, SayKitItemSourceType.Purchase, mapOf("rarity" to "rare"))
            // The cast picks the trackItemLoss overload whose last parameter is a nullable String.
            SayKit.trackItemLoss("potion", 0, SayKitItemSourceType.Gameplay, null as String?)
            SayKit.trackClick("shop", "buy")
            SayKit.trackEvent("bonus", 1, 2, 3, "a", "b", "tag")

            // Milliseconds since the app's process started (the clock stands still here), and the
            // launch count.
            val loaded = backend.awaitEvents("app_loaded").single()
            // The clock stands still, so both reads give the same value and the difference equals
            // param1 exactly: at 5000 ms elapsed after a start at 0, param1 must be 5000.
            assertEquals(SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime(), loaded.get("param1").asLong)
            // This is the test's first start, so the launch count is 1.
            assertEquals(1, loaded.get("param2").asInt)
            val income = backend.awaitEvents("soft_income").single()
            assertEquals(listOf(100, 350), listOf(income.get("param1").asInt, income.get("param2").asInt))
            // The " reward " passed above arrives with its spaces trimmed.
            assertEquals("reward", income.get("str1").asString)
            assertEquals("shop", income.get("game_context").asString)
            // param2 carries the second argument of trackHardOutcome, 20.
            assertEquals(20, backend.awaitEvents("hard_outcome").single().get("param2").asInt)
            val item = backend.awaitEvents("item").single()
            assertEquals(SayKitItemSourceType.Purchase.code, item.get("param2").asInt)
            assertEquals("""{"rarity":"rare"}""", item.get("str2").asString)
            assertEquals(SayKitItemSourceType.Gameplay.code, backend.awaitEvents("item_loss").single().get("param2").asInt)
            assertEquals("buy", backend.awaitEvents("click").single().get("str2").asString)
            val custom = backend.awaitEvents("bonus").single()
            // The three ints go to param1..param3 in order, and the last string goes to type.
            assertEquals(listOf(1, 2, 3), listOf("param1", "param2", "param3").map { custom.get(it).asInt })
            assertEquals("tag", custom.get("type").asString)
        }
    }
}
