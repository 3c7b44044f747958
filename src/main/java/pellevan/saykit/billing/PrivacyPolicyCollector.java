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

    /**
     * Each emission logs, reports "gdpr_privacy_click", then opens the localized privacy URL.
     * Collection suspends until the opener returns.
     */
    @Override
    public final Object emit(Object obj, Continuation continuation) {
        UnityConsentController controller = this.parent;
        ((DebugLogger) controller.deps.getLogger()).debug("[UnityConsentController][onPrivacyClick]");
        Analytics.trackEvent(controller.deps.getAnalytics(), "gdpr_privacy_click", 0, 0, 0, null, null, 1022);
        String localizedText = LocalizationText.getLocalizedText(controller.deps.getTexts(), "gdpr_privacy_url");
        Object result = ((UrlOpener) controller.deps.getUrlOpener()).open(localizedText, continuation);
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
