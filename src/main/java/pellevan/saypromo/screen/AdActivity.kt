/*
 * Shows an ad full screen in a web player, using the screen data held by the service locator's ad
 * screen data manager. onCreate finishes at once when there is no data; otherwise it builds an
 * AdViewModel whose callback configures and starts the player or finishes the activity. Pause,
 * resume and destroy are forwarded to the player and the view model.
 */
package pellevan.saypromo.screen

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import pellevan.saypromo.R
import pellevan.saypromo.getSayPromoServiceLocator
import pellevan.saypromo.manager.AdScreenDataManager
import pellevan.saypromo.widget.base.WebPlayerView
import pellevan.shared.util.BackPressedCallback

abstract class AdActivity : Activity() {
    private var backPressedCallback: BackPressedCallback? = null
    var adViewModel: AdViewModel? = null
    private var webPlayerView: WebPlayerView? = null

    /**
     * Returns false instead of throwing when the activity cannot be started, for example when no
     * app handles the URL.
     */
    fun open(url: String): Boolean {
        return try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            true
        } catch (_: Throwable) {
            false
        }
    }

    private fun updateSystemBars() {
        val decorView = window.decorView
        // The flags are ORed into the current ones, so other flags stay set; onResume applies them
        // again so the screen returns to full screen after the activity comes back.
        decorView.systemUiVisibility = decorView.systemUiVisibility or (
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_FULLSCREEN
        )
    }

    /**
     * super is not called, so back presses never reach the default Activity handling; when
     * onCreate finished early for missing data, the callback is null and a back press does
     * nothing.
     */
    override fun onBackPressed() {
        backPressedCallback?.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        updateSystemBars()
        super.onCreate(savedInstanceState)

        val data = getSayPromoServiceLocator(this).adScreenDataManager.get()
        // Without data the activity finishes before setting a layout, leaving every field null;
        // the lifecycle methods only use them through safe calls.
        if (data == null) {
            finish()
            return
        }

        backPressedCallback = BackPressedCallback(this) { }
        setContentView(R.layout.sp_ad)

        webPlayerView = findViewById<WebPlayerView>(R.id.sp_web_player)

        adViewModel = AdViewModel(
            data,
            object : AdScreenViewCallback {
                // Called by the view model's init after it reports the display; the callback and
                // the two settings are set before start is called with the resource id.
                override fun setData(resourceId: String, creativeSettings: String, templateSettings: String) {
                    webPlayerView?.callback = AdWebCallback(this@AdActivity)
                    webPlayerView?.setStartupAssignments(mapOf("CREATIVE_SETTINGS" to creativeSettings, "TEMPLATE_SETTINGS" to templateSettings))
                    webPlayerView?.start(resourceId)
                }

                override fun closeScreen() {
                    finish()
                }
            }
        )
        adViewModel?.init()
    }

    override fun onDestroy() {
        adViewModel?.onDestroy()
        // The callback is cleared before stop so the stopping player has no callback into the
        // finishing activity.
        webPlayerView?.callback = null
        webPlayerView?.stop()
        super.onDestroy()
    }

    override fun onPause() {
        // The screen is kept on only while resumed: the flag is cleared here and added back in
        // onResume.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        webPlayerView?.pause()
        super.onPause()
    }

    override fun onResume() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        updateSystemBars()
        super.onResume()
        webPlayerView?.resume()
    }
}
