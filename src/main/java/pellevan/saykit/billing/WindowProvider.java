/*
 * Exposes the LanguageManager returned by getWindowConfig, annotated non-null.
 */
package pellevan.saykit.billing;

import androidx.annotation.NonNull;

public interface WindowProvider {
    @NonNull LanguageManager getWindowConfig();
}
