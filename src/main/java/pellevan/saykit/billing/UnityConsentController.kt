package pellevan.saykit.billing

import pellevan.saykit.internal.LocalizationManagerImpl

/**
 * The Unity-style consent: the popup, with the texts of the current localization. Each tap of its
 * privacy link opens the privacy policy (PrivacyPolicyCollector).
 */
class UnityConsentController(@JvmField val deps: Dependencies) : ConsentController {
    interface Dependencies : AppContext {
        val analytics: Analytics
        val localizationManager: LocalizationManagerImpl
        val urlOpener: UrlOpener
    }

    /**
     * Shows the popup until the player accepts.
     */
    suspend fun show() {
        fun text(key: String) = LocalizationText.getLocalizedText(deps.localizationManager, key)
        UnityConsentPopup(deps)
            .show(text("gdpr_title"), text("gdpr_description"), text("gdpr_button_accept"), text("gdpr_button_ok"), text("gdpr_privacy"))
            .collect(PrivacyPolicyCollector(this))
    }
}
