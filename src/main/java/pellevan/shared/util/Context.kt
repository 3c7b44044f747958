package pellevan.shared.util

import android.content.Context

/**
 * A device whose smaller screen side is at least 600 dp wide.
 */
fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600

@JvmName("isTabletContext")
fun Context.isTablet(): Boolean = isTablet(this)
