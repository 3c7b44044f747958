package pellevan.saykit.billing;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlinx.coroutines.flow.Flow;

/**
 * The view, loaded ad, impression flow and four settable values may be null. The type, click flow
 * and error flow are never null.
 */
public interface AdController2 {
    @NonNull AdType2 getType();

    @Nullable View getView();

    @Nullable Ad getLoadedAd();

    @NonNull Flow getClickFlow();

    @NonNull Flow getErrorFlow();

    @Nullable Flow getImpressionFlow();

    @Nullable Integer getFloorIndex();

    void setFloorIndex(@Nullable Integer value);

    @Nullable String getRequestId();

    void setRequestId(@Nullable String value);

    @Nullable Float getFloor();

    void setFloorCoefficient(@Nullable Float value);

    @Nullable Float getFloorCoefficient();

    void setFloor(@Nullable Float value);

    void setExtraLoad(boolean extraLoad);

    boolean isExtraLoad();

    void destroy();
}
