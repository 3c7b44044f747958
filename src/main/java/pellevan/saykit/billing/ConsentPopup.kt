package pellevan.saykit.billing

import kotlinx.coroutines.flow.Flow

/**
 * The Unity-style consent popup: a flow that emits on each tap of the privacy link and ends when
 * the player accepts.
 */
interface ConsentPopup {
    fun show(
        title: String?,
        description: String?,
        buttonAccept: String?,
        buttonOk: String?,
        privacy: String?,
    ): Flow<Unit>
}
