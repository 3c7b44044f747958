/*
 * Switches premium on and off through the Unity bridge functions and records SayKit.premiums after
 * each step. It also reads the kept value through a new PremiumManagerImpl over the same "saykit"
 * preferences, as a restart would. Premium set by the game and premium set with the flag are kept
 * apart: turning off the game's leaves the flagged one on.
 */
package pellevan.saykit

import android.content.Context
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pellevan.bridge.unity.disablePremium
import pellevan.bridge.unity.disablePremiumWithFlag
import pellevan.bridge.unity.enablePremium
import pellevan.bridge.unity.enablePremiumWithFlag
import pellevan.saykit.internal.PremiumManagerImpl

@RunWith(RobolectricTestRunner::class)
class PremiumTest {
    /** Runs a bridge call as Unity does (a suspend function with a continuation) until it resumes. */
    private fun bridge(call: suspend () -> Unit) {
        var done = false
        // The completion only sets done, so any exception from the call is dropped; the test then
        // relies on the values it sees.
        call.startCoroutine(Continuation(EmptyCoroutineContext) { done = true })
        // The call may resume after other threads or loopers do their work, so the test runs until
        // the continuation is reached.
        runUntil { done }
    }

    @Test
    fun premiumFromTheGameOrTheOfferwallIsKeptAcrossRestarts() {
        startGame()
        val seen = mutableListOf<Boolean>()
        fun see() = seen.add(SayKit.premiums.value)

        see()
        bridge { enablePremium() }
        see()
        bridge { enablePremiumWithFlag(true) }
        bridge { disablePremium() }
        // The offerwall's premium stays after the game's is off.
        see()
        // A new manager over the same preferences reads what was saved, so premium survives a
        // restart.
        assertEquals(true, PremiumManagerImpl(preferences()).premiums.value)
        bridge { disablePremiumWithFlag(true) }
        see()
        // The steps give: off at start, on after enablePremium, still on after disablePremium
        // because the flagged premium remains, and off once the flagged premium is removed.
        assertEquals(listOf(false, true, true, false), seen)
        assertEquals(false, PremiumManagerImpl(preferences()).premiums.value)
    }

    private fun preferences() = RuntimeEnvironment.getApplication().getSharedPreferences("saykit", Context.MODE_PRIVATE)
}
