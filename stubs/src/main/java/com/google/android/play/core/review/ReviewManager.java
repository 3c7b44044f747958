package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play In-App Review, which can't be had here (the Play Store's review dialog): a flow
 * is always granted, and launching it shows ReviewActivity, a plain screen; the flow's task
 * completes when the host closes that screen. It keeps the activities it was launched over.
 */
public final class ReviewManager {
    public static final List<String> launchedOver = new ArrayList<>();

    private static TaskCompletionSource<Void> pending;

    ReviewManager() {}

    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        synchronized (ReviewManager.class) {
            launchedOver.add(activity.getClass().getName());
            pending = new TaskCompletionSource<>();
            activity.startActivity(new Intent(activity, ReviewActivity.class));
            return pending.getTask();
        }
    }

    static void flowClosed() {
        synchronized (ReviewManager.class) {
            if (pending != null) pending.trySetResult(null);
            pending = null;
        }
    }
}
