package pellevan.bridge.unity

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat

/**
 * The result registry of a Unity activity: launches activities, intent senders and permission
 * requests from the activity; their results come back through the activity's onActivityResult and
 * onRequestPermissionsResult, which hand them to dispatchResult.
 */
class ActivityResultDispatcher(private val activity: Activity) : ActivityResultRegistry() {
    override fun <I, O> onLaunch(
        requestCode: Int,
        contract: ActivityResultContract<I, O>,
        input: I,
        options: ActivityOptionsCompat?,
    ) {
        // A contract that can answer at once (a permission already granted) needs no launch.
        val synchronousResult = contract.getSynchronousResult(activity, input)
        if (synchronousResult != null) {
            Handler(Looper.getMainLooper()).post { dispatchResult(requestCode, synchronousResult.value) }
            return
        }
        val intent = contract.createIntent(activity, input)
        val bundle = options?.toBundle()
        when (intent.action) {
            ActivityResultContracts.RequestMultiplePermissions.ACTION_REQUEST_PERMISSIONS -> {
                val permissions = intent.getStringArrayExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSIONS).orEmpty()
                ActivityCompat.requestPermissions(activity, permissions, requestCode)
            }
            ActivityResultContracts.StartIntentSenderForResult.ACTION_INTENT_SENDER_REQUEST -> {
                @Suppress("DEPRECATION")
                val request = intent.getParcelableExtra<IntentSenderRequest>(ActivityResultContracts.StartIntentSenderForResult.EXTRA_INTENT_SENDER_REQUEST)!!
                ActivityCompat.startIntentSenderForResult(
                    activity, request.intentSender, requestCode, request.fillInIntent,
                    request.flagsMask, request.flagsValues, 0, bundle,
                )
            }
            else -> ActivityCompat.startActivityForResult(activity, intent, requestCode, bundle)
        }
    }
}
