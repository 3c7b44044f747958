package pellevan.saykit.internal

import kotlinx.coroutines.withContext
import pellevan.saykit.billing.ConsentServices
import pellevan.saykit.billing.ConsentSource
import pellevan.saykit.billing.GoogleConsentController
import pellevan.saykit.billing.RemoteConfigManager
import pellevan.saykit.billing.RemoteSettings
import pellevan.saykit.billing.UnityConsentController

/**
 * The player's consent: kept in the consent state and compared with the consent settings of the
 * config (its runtime section). Init asks for it where the config wants it.
 */
class ConsentManagerImpl(val dependencies: Dependencies) {
    interface Dependencies : ConsentSource, ConsentServices, UnityConsentController.Dependencies {
        val consentState: ConsentStateImpl
        val coroutineContexts: CoroutineContextsImpl
    }

    fun consentConfig(): RemoteSettings = dependencies.remoteConfigService.config.runtime

    /**
     * The consent step of init. Where the config from the server asks for consent (published, with a
     * positive gdprTimestamp) and no consent given at or after that time is kept, shows the consent
     * UI the config picks, Google's form (consent_ui_admob) or the Unity-style popup, and keeps the
     * player's answer with its time.
     */
    suspend fun requestConsent() {
        val config = consentConfig()
        val state = dependencies.consentState
        if (!RemoteConfigManager.configLoaded || !config.published || config.gdprTimestamp <= 0) return
        if (state.consentGiven && config.gdprTimestamp <= state.consentTimestamp) return
        val answered = withContext(dependencies.coroutineContexts.mainContext.value) {
            if (config.googleConsentEnabled) {
                GoogleConsentController(dependencies).show(fromSettings = false)
            } else {
                UnityConsentController(dependencies).show()
                true
            }
        }
        if (answered) state.grantConsent()
    }

    suspend fun revokeConsent() {
        dependencies.consentState.setConsent(false)
    }
}
