package pellevan.saykit.billing;

import androidx.annotation.NonNull;

/**
 * Factory interface for creating ads.
 */
public interface AdFactory {
    /**
     * Must return a non-null AdInstance for the given ad unit id.
     */
    @NonNull
    AdInstance createAd(@NonNull String adUnitId);
}
