/*
 * On each emitted value, which is ignored, logs a privacy click, sends the "gdpr_privacy_click"
 * event, looks up the localized "gdpr_privacy_url" text and opens it through the controller's URL
 * opener.
 */
package pellevan.saykit.billing;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.FlowCollector;

public final class PrivacyPolicyCollector implements FlowCollector {
    public final UnityConsentController parent;

    public PrivacyPolicyCollector(UnityConsentController controller) {
        this.parent = controller;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        UnityConsentController controller = this.parent;
        controller.deps.getLogger().debug("[UnityConsentController][onPrivacyClick]");
        controller.deps.getAnalytics().trackEvent("gdpr_privacy_click", 0, 0, 0, null, null, null);
        String localizedText = LocalizationText.getLocalizedText(controller.deps.getLocalizationManager(), "gdpr_privacy_url");
        // The open call may suspend; its suspended marker is passed back so emit resumes only
        // after opening finishes, and otherwise Unit is returned.
        Object result = controller.deps.getUrlOpener().open(localizedText, continuation);
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
