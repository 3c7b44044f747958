/*
 * Interface whose static helper turns a localization key into display text by asking the manager
 * with only the key set and unwrapping whichever of three result kinds comes back.
 */
package pellevan.saykit.billing;

import kotlin.NoWhenBranchMatchedException;

import pellevan.saykit.SayKitLocalization;
import pellevan.saykit.internal.LocalizationManagerImpl;

public interface LocalizationText {
    /**
     * The receiver must be a LocalizationManagerImpl or the cast throws. A missing entry returns the
     * key itself instead of failing.
     */
    static String getLocalizedText(LocalizationText receiver, String key) {
        SayKitLocalization mResult = ((LocalizationManagerImpl) receiver).findLocalization(key, null, null, null, null, null);
        String localizedText;
        // Default and Translated both yield their text, so callers cannot tell a fallback text
        // from a real translation.
        if (mResult instanceof SayKitLocalization.Default) {
            localizedText = ((SayKitLocalization.Default)mResult).getText();
        } else if (mResult instanceof SayKitLocalization.NotFound) {
            localizedText = ((SayKitLocalization.NotFound)mResult).getKey();
        } else {
            // Any other result subtype throws NoWhenBranchMatchedException, so a new result kind
            // needs its own branch here.
            if (!(mResult instanceof SayKitLocalization.Translated)) {
                throw new NoWhenBranchMatchedException();
            }

            localizedText = ((SayKitLocalization.Translated)mResult).getText();
        }

        return localizedText;
    }

}
