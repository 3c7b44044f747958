package stubs.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * What the stand-in banner views (MAX's MaxAdView, LevelPlay's LevelPlayBannerAdView) share: a plain
 * solid box that shows which ad it holds, and tells when it is first shown on the screen (an
 * impression).
 */
public class StandInBannerView extends FrameLayout {
    private final TextView label;
    private Runnable onShown;

    public StandInBannerView(Context context) {
        super(context);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(0, 90, 160));
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                Runnable shown = onShown;
                onShown = null;
                if (shown != null) shown.run();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
    }

    /** Shows the label of the ad loaded; shown runs once the view is on the screen. */
    protected void showAd(String text, Runnable shown) {
        label.setText(text);
        onShown = shown;
        if (isAttachedToWindow()) post(() -> {
            onShown = null;
            shown.run();
        });
    }
}
