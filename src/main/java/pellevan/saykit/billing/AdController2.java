package pellevan.saykit.billing;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlinx.coroutines.flow.Flow;

/**
 * The view, ad format, error flow and four settable values may be null. The type, state flow and
 * event flow are never null.
 */
public interface AdController2 {
    @NonNull AdType2 getType();

    @Nullable View getView();

    @Nullable Ad getAdFormat();

    @NonNull Flow getStateFlow();

    @NonNull Flow getEventFlow();

    @Nullable Flow getErrorFlow();

    @Nullable Integer getIntegerValue();

    void setIntegerValue(@Nullable Integer value);

    @Nullable String getStringValue();

    void setStringValue(@Nullable String value);

    @Nullable Float getFloatValue();

    void setFloatValue(@Nullable Float value);

    @Nullable Float getSecondaryFloat();

    void setSecondaryFloat(@Nullable Float value);

    void setEnabled(boolean enabled);

    boolean isVisible();

    void destroy();
}
