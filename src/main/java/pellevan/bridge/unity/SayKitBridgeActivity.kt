/*
 * Runs the Unity player activity and also acts as an AndroidX LifecycleOwner and
 * ActivityResultRegistryOwner, using its own LifecycleRegistry and ActivityResultDispatcher. The
 * platform callbacks set the lifecycle state by hand. Activity results and permission results go
 * to the dispatcher first, and reach the superclass only when dispatchResult returns false. SayKit
 * is attached and set up in onCreate, gets the launch intent there, and gets any later intent in
 * onNewIntent.
 */
package pellevan.bridge.unity

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.unity3d.player.UnityPlayerActivity
import app.launch.hooks.ActivityLifecycleInitializer
import pellevan.saykit.SayKit

abstract class SayKitBridgeActivity: UnityPlayerActivity(), ActivityCompat.OnRequestPermissionsResultCallback, ActivityResultRegistryOwner, LifecycleOwner {
    private val activityResultRegistry = ActivityResultDispatcher(this)
    private val lifecycleRegistry = LifecycleRegistry(this)

    override fun getActivityResultRegistry(): ActivityResultRegistry = activityResultRegistry

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!getActivityResultRegistry().dispatchResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Keep this order: the lifecycle initializer and SayKit.attachActivity run before
        // super.onCreate, and initSharedModule runs only after it.
        ActivityLifecycleInitializer.onCreate(this)
        SayKit.attachActivity(this)
        super.onCreate(savedInstanceState)
        SayKit.initSharedModule(this)
        getActivityResultRegistry().onRestoreInstanceState(savedInstanceState)
        // The state becomes CREATED only after the registry state is restored. The launch intent
        // then goes to SayKit with true, while onNewIntent passes false.
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
        SayKit.handleActivityIntent(intent, true)
    }

    override fun onDestroy() {
        // Downward moves (pause, stop, destroy) set the state before the superclass call, and
        // upward moves (start, resume) set it after.
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        SayKit.handleActivityIntent(intent, false)
    }

    override fun onPause() {
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        // The extras use the keys that AndroidX's RequestMultiplePermissions contract parses, and
        // RESULT_OK is sent because that contract returns an empty map for any other code.
        val data = Intent()
            .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", permissions)
            .putExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS", grantResults)
        if (!getActivityResultRegistry().dispatchResult(requestCode, RESULT_OK, data)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onResume() {
        super.onResume()
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
    }

    override fun onSaveInstanceState(outState: Bundle) {
        getActivityResultRegistry().onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
    }

    override fun onStop() {
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
        super.onStop()
    }
}
