package stubs.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The stand-in ad SDKs' screen: a full-screen ad, a mediation debugger or a test suite, showing its
 * title until the host closes it. An ad's screen reports its show, its reward (a rewarded ad shown
 * for StandInAds.REWARD_AFTER_MS) and its close.
 */
public class StandInAdActivity extends Activity {
    static final String TITLE = "stand_in_title";
    static final String SHOW = "stand_in_show";
    static final String REWARDED = "stand_in_rewarded";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private StandInAds.Show show;
    private final Runnable reward = () -> show.onRewarded();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra(TITLE));
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setBackgroundColor(Color.DKGRAY);
        setContentView(title);
        show = StandInAds.take(getIntent().getIntExtra(SHOW, 0));
        if (show == null) return;
        show.onShown();
        if (getIntent().getBooleanExtra(REWARDED, false)) {
            handler.postDelayed(reward, StandInAds.REWARD_AFTER_MS);
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(reward);
        if (show != null) show.onClosed();
        super.onDestroy();
    }
}
