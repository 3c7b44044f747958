package pellevan.saykit.billing

import android.app.Activity
import android.app.Dialog
import kotlinx.coroutines.channels.SendChannel

/**
 * What DialogRoutine shows the consent popup with: the game's activity as it comes and goes, and
 * the dialog it builds on one.
 */
internal interface DialogFactory {
    val appState: AppState

    fun createDialog(
        channel: SendChannel<Unit>,
        activity: Activity,
        title: String?,
        description: String?,
        buttonAccept: String?,
        buttonOk: String?,
        privacy: String?,
    ): Dialog
}
