package com.google.android.play.core.review;

/**
 * Stand-in for Play In-App Review's handle of one review flow (see ReviewManager).
 */
public final class ReviewInfo {
    ReviewInfo() {}
}
