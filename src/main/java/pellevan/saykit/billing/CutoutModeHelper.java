package pellevan.saykit.billing;

import android.os.Build;
import android.view.Window;

import androidx.annotation.NonNull;

public abstract class CutoutModeHelper {
    /**
     * layoutInDisplayCutoutMode exists only from API 28. API 30 and above get a different mode
     * from 28 and 29, and older releases are left unchanged.
     */
    public static final void applyCutoutMode(@NonNull final Window window) {
        if (Build.VERSION.SDK_INT >= 30) {
            window.getAttributes().layoutInDisplayCutoutMode = 3;
        } else if (Build.VERSION.SDK_INT >= 28) {
            window.getAttributes().layoutInDisplayCutoutMode = 1;
        }
    }
}
