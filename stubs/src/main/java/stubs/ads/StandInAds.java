package stubs.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The work the ad SDK stand-ins (AppLovin MAX, Unity LevelPlay) share, as those SDKs can't be had
 * here: a load answers after a short delay and fills or fails by the ad unit id, an impression
 * earns the floor it was loaded at, and a show opens a plain ad screen (StandInAdActivity) that the
 * host closes. An ad unit id holding "nofill" never fills; one holding "fill" and a number fills
 * floors up to that number (a CPM in USD); any other fills every floor.
 */
public final class StandInAds {
    public static final long LOAD_DELAY_MS = 500;
    public static final long INIT_DELAY_MS = 300;
    /** A rewarded ad grants its reward once shown this long. */
    public static final long REWARD_AFTER_MS = 5000;
    /** The CPM (USD) of a fill without a floor. */
    public static final double DEFAULT_CPM = 0.5;

    private static final Pattern FILL_UP_TO = Pattern.compile("fill(\\d+(\\.\\d+)?)");
    private static final Map<Integer, Show> SHOWS = new HashMap<>();
    private static int nextShow;

    /** What happens to an ad on its screen. */
    public interface Show {
        void onShown();

        void onRewarded();

        void onClosed();
    }

    private StandInAds() {
    }

    public static boolean fills(String adUnitId, Double floor) {
        if (adUnitId.contains("nofill")) return false;
        Matcher upTo = FILL_UP_TO.matcher(adUnitId);
        return floor == null || !upTo.find() || floor <= Double.parseDouble(upTo.group(1));
    }

    /** The revenue of one impression (USD) of an ad loaded at the floor. */
    public static double revenue(Double floor) {
        return (floor != null ? floor : DEFAULT_CPM) / 1000.0;
    }

    public static void later(long delayMillis, Runnable runnable) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    /** Opens the ad screen over the activity; rewarded screens grant the reward when shown long enough. */
    public static synchronized void show(Activity activity, String title, boolean rewarded, Show show) {
        int id = ++nextShow;
        SHOWS.put(id, show);
        activity.startActivity(new Intent(activity, StandInAdActivity.class)
                .putExtra(StandInAdActivity.TITLE, title)
                .putExtra(StandInAdActivity.SHOW, id)
                .putExtra(StandInAdActivity.REWARDED, rewarded));
    }

    /** Opens a screen that only shows its title (a debugger, a test suite). */
    public static void openScreen(Context context, String title) {
        context.startActivity(new Intent(context, StandInAdActivity.class)
                .putExtra(StandInAdActivity.TITLE, title)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    static synchronized Show take(int id) {
        return SHOWS.remove(id);
    }
}
