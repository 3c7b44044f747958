package com.google.android.play.core.review;

import android.app.Activity;

/**
 * Stand-in for the Play Store's review dialog (see ReviewManager): a plain screen; closing it ends
 * the review flow.
 */
public final class ReviewActivity extends Activity {
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ReviewManager.flowClosed();
    }
}
