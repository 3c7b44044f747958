/*
 * Adds an "Ad current/total" label at the top centre of the activity's content view and keeps it
 * below the top window inset. Each run replaces any earlier label, so at most one is shown at a
 * time.
 */
package pellevan.saykit.billing

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import pellevan.saykit.R
import pellevan.shared.util.applyWindowInsets

class AdCounterLambda(
    private val activity: Activity,
    private val current: Int,
    private val total: Int,
) {
    // Moves the counter below the top inset, keeping half of the base padding.
    private fun updateTopMargin(view: TextView, group: ViewGroup, topPadding: Int, insetTop: Int, insetBottom: Int) {
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        // For example, base padding 32, inset top 60 and group padding top 0 give a margin of 16 +
        // 60 = 76.
        params.topMargin = topPadding / 2 + (insetTop - group.paddingTop)
        view.layoutParams = params
    }

    suspend fun run() {
        val group = activity.findViewById<ViewGroup>(android.R.id.content)
        // Removes the label left by an earlier run. The tag set below is what lets this lookup
        // find it.
        group.findViewWithTag<View>("AdCounterView")?.let { group.removeView(it) }
        // Inflates without attaching so the label can be added with its own layout params. The
        // cast assumes the layout's root is a TextView.
        val view = LayoutInflater.from(activity).inflate(R.layout.sk_ad_counter, group, false) as TextView
        view.text = "Ad $current/$total"
        view.tag = "AdCounterView"
        val topPadding = activity.resources.getDimensionPixelSize(R.dimen.sk_ad_counter_top_padding)
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
        )
        params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        // Uses the full base padding until the inset callback replaces it with the inset-based
        // margin.
        params.topMargin = topPadding
        group.addView(view, params)
        group.applyWindowInsets { insetTop, insetBottom ->
            updateTopMargin(view, group, topPadding, insetTop, insetBottom)
        }
    }
}
