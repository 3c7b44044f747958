/*
 * Shows a consent dialog and exposes the user's actions as a cold Flow<Unit>. Each collection of
 * show opens a callbackFlow whose producer scope goes to DialogRoutine, and DialogRoutine builds
 * its dialogs through createDialog. The OK button stays disabled until the accept toggle is
 * selected. Tapping OK closes the channel, which ends the flow. Each tap on the privacy text emits
 * Unit.
 */
package pellevan.saykit.billing

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.WindowCompat
import kotlin.math.min
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import pellevan.saykit.R

internal class UnityConsentPopup(
    private val component: AppContext
) : ConsentPopup, DialogFactory, AppContext by component {

    override fun show(
        title: String?,
        description: String?,
        buttonAccept: String?,
        buttonOk: String?,
        privacy: String?,
    ): Flow<Unit> {
        logger.debug("[UnityConsentPopup][show] title=$title, description=$description, buttonAccept=$buttonAccept, buttonOk=$buttonOk, privacy=$privacy")

        // Each collector gets its own channel and its own dialog routine.
        return callbackFlow {
            showConsentDialog(this, title, description, buttonAccept, buttonOk, privacy)
        }
    }

    override fun createDialog(
        channel: SendChannel<Unit>,
        activity: Activity,
        title: String?,
        description: String?,
        buttonAccept: String?,
        buttonOk: String?,
        privacy: String?,
    ): Dialog {
        val view = LayoutInflater.from(activity).inflate(R.layout.sk_consent_unity, null)

        val dialog = Dialog(activity, R.style.sk_consent_unity).apply {
            // With cancelable false, neither the back key nor a touch outside dismisses the
            // dialog, so leaving it takes OK.
            setCancelable(false)
            setContentView(view)
        }

        dialog.window.let {
            CutoutModeHelper.applyCutoutMode(it)
            // setDecorFitsSystemWindows(false) lets the content lay out behind the system bars.
            WindowCompat.setDecorFitsSystemWindows(it, false)
        }

        (view.layoutParams as FrameLayout.LayoutParams).apply {
            gravity = Gravity.CENTER
            width = min(
                activity.resources.displayMetrics.widthPixels,
                activity.resources.getDimensionPixelSize(R.dimen.sk_consent_unity_width_max))
        }

        view.findViewById<TextView>(R.id.sk_consent_unity_title)
            .text = title

        view.findViewById<TextView>(R.id.sk_consent_unity_description)
            .text = description

        // Accept starts unselected and OK disabled, so consent needs an explicit tap.
        val iconAccept = view.findViewById<View>(R.id.sk_consent_unity_icon_accept)
            .apply { isSelected = false }

        val buttonAcceptView = view.findViewById<TextView>(R.id.sk_consent_unity_button_accept)
            .apply {
                isSelected = false
                text = buttonAccept
            }

        val buttonOkView = view.findViewById<TextView>(R.id.sk_consent_unity_button_ok)
            .apply {
                isEnabled = false
                text = buttonOk

                setOnClickListener { onAcceptButtonClick(channel) }
            }

        // The icon takes the opposite of the button's state, the button copies the icon, and OK is
        // enabled exactly while accepted. A first tap selects both and enables OK; a second tap
        // undoes it.
        buttonAcceptView.setOnClickListener {
            iconAccept.isSelected = !buttonAcceptView.isSelected
            buttonAcceptView.isSelected = iconAccept.isSelected
            buttonOkView.isEnabled = buttonAcceptView.isSelected
        }


        view.findViewById<TextView>(R.id.sk_consent_unity_privacy)
            .apply {
                text = privacy
                setOnClickListener { onPrivacyButtonClick(channel) }
            }

        return dialog
    }

    /**
     * Shows the dialog on the game's activity, again on each new one, until the flow ends.
     */
    private suspend fun showConsentDialog(
        scope: ProducerScope<Unit>,
        title: String?,
        description: String?,
        buttonAccept: String?,
        buttonOk: String?,
        privacy: String?,
    ) = DialogRoutine(this, scope, title, description, buttonAccept, buttonOk, privacy).run()

    private fun onAcceptButtonClick(channel: SendChannel<Unit>) {
        logger.debug("[UnityConsentPopup][onAcceptButtonClick]")
        // Closing the channel ends the collector's flow normally, and that ending is the accept
        // signal.
        channel.close()
    }

    private fun onPrivacyButtonClick(channel: SendChannel<Unit>) {
        logger.debug("[UnityConsentPopup][onPrivacyButtonClick]")
        // trySend doesn't suspend inside the click handler; if the channel can't take the value,
        // the tap is dropped.
        channel.trySend(Unit)
    }

}
