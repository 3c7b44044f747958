package com.applovin.mediation.nativeAds;

/**
 * Stand-in for MAX's binder of a native ad's layout: the layout and the ids of its views.
 */
public final class MaxNativeAdViewBinder {
    final int layoutId;
    final int titleId;
    final int bodyId;
    final int callToActionId;

    private MaxNativeAdViewBinder(Builder builder) {
        layoutId = builder.layoutId;
        titleId = builder.titleId;
        bodyId = builder.bodyId;
        callToActionId = builder.callToActionId;
    }

    /**
     * Only the title, body and call-to-action ids can be set; MAX's builder also binds icon,
     * media, options and advertiser views.
     */
    public static final class Builder {
        private final int layoutId;
        private int titleId;
        private int bodyId;
        private int callToActionId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder setTitleTextViewId(int id) {
            titleId = id;
            return this;
        }

        public Builder setBodyTextViewId(int id) {
            bodyId = id;
            return this;
        }

        public Builder setCallToActionButtonId(int id) {
            callToActionId = id;
            return this;
        }

        public MaxNativeAdViewBinder build() {
            return new MaxNativeAdViewBinder(this);
        }
    }
}
