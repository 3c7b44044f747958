/*
 * Lets a window lay out into the display cutout area, choosing the mode by API level.
 */
package pellevan.saykit.billing;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

public abstract class CutoutModeHelper {
    public static final void applyCutoutMode(@NonNull final Window window) {
        // API 30 and up use ALWAYS, and API 28 and 29 use SHORT_EDGES. Below 28 the window is left
        // unchanged, because the cutout mode attribute does not exist there.
        if (Build.VERSION.SDK_INT >= 30) {
            window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        } else if (Build.VERSION.SDK_INT >= 28) {
            window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }
}
