package pellevan.saypromo.widget.base

import android.content.Context
import android.util.AttributeSet

/**
 * The web player of the ad screen's layout (R.layout.sp_ad).
 */
internal class SayPromoWebPlayerView(context: Context, attrs: AttributeSet) : WebPlayerView(context, attrs)
