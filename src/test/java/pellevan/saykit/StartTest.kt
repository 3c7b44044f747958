/*
 * Starts the game activity without calling initIfNeeded, and checks that SayKit's provider and
 * status holder point to the application and to this activity. It then checks that the activity
 * passes activity results and permission results to launchers on its registry. It also checks that
 * a plain new intent leaves the activity running, and that pause, stop and destroy move its
 * lifecycle as expected.
 */
package pellevan.saykit

import android.Manifest
import android.app.Activity
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pellevan.saykit.internal.AppServices
import pellevan.saykit.internal.ProviderImpl
import pellevan.saykit.internal.StatusHolderImpl

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun gameActivityRunsItsLifecycleAndResultsAndSayKitKnowsIt() {
        val game = startGame()
        val activity = game.get()

        // The provider keeps the application context, not the activity.
        assertSame(activity.application, (AppServices.provider as ProviderImpl).context)
        // The status holder reaches the current activity through a reference whose get must return
        // this same instance.
        assertSame(activity, (AppServices.statusHolder as StatusHolderImpl).currentActivityRef?.get())
        assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)

        // An activity result reaches the launcher that asked for it.
        val results = mutableListOf<String>()
        val launcher = activity.activityResultRegistry.register("pick", ActivityResultContracts.StartActivityForResult()) {
            results.add("result ${it.resultCode} ${it.data?.getStringExtra("picked")}")
        }
        launcher.launch(Intent("pick"))
        // The launcher's start is taken from the shadow and answered by hand, since no other
        // screen runs.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals("pick", started.intent.action)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("picked", "item"))

        // So does a permission result, through onRequestPermissionsResult.
        val permissions = activity.activityResultRegistry.register("camera", ActivityResultContracts.RequestPermission()) {
            results.add("camera $it")
        }
        permissions.launch(Manifest.permission.CAMERA)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        // 0 is PERMISSION_GRANTED, so the callback gets true.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0))
        // Both callbacks ran in the order their results were given; -1 is RESULT_OK.
        assertEquals(listOf("result -1 item", "camera true"), results)

        // A new intent without a link or a SayKit extra leaves the game running.
        game.newIntent(Intent(Intent.ACTION_MAIN))
        game.pause()
        // After pause the lifecycle is back at STARTED, which shows the new intent did not finish
        // or stop the activity.
        assertEquals(Lifecycle.State.STARTED, activity.lifecycle.currentState)
        game.stop().destroy()
        assertEquals(Lifecycle.State.DESTROYED, activity.lifecycle.currentState)
    }
}
