package pellevan.saykit.billing;

import androidx.annotation.NonNull;

import pellevan.shared.common.AppInfo;

/**
 * Builds app store links for Android apps.
 */
public final class StoreLinkBuilder implements AppInfoProvider2, AppInfoHolder {
    public final AppInfoHolder delegate;

    public StoreLinkBuilder(@NonNull ActivityComponent delegate) {
        this.delegate = delegate;
    }

    @Override
    @NonNull
    public AppInfo getAppInfo() {
        return this.delegate.getAppInfo();
    }

    /**
     * Builds store links for the given package id.
     * @return StoreLinks with market:// and https:// URLs for Google Play Store
     */
    @NonNull
    public StoreLinks buildStoreLinks(@NonNull String bundleId) {
        return new StoreLinks(
            "market://details?id=" + bundleId,
            "https://play.google.com/store/apps/details?id=" + bundleId
        );
    }
}
