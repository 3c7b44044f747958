package pellevan.saykit.internal

import pellevan.saykit.billing.ActivityComponent

/**
 * In-play ads: native ads the game shows at bounds of its own (InPlayAdState).
 */
class InPlayAdManagerImpl(val dependencies: Dependencies) {
    interface Dependencies : ActivityComponent {
        val inPlayAd: InPlayAdState
    }

    /**
     * Once mediation is initialized, the first in-play ad loads.
     */
    fun initialize() = dependencies.inPlayAd.initialize()
}
