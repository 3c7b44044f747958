package pellevan.saykit.internal

/**
 * The publisher's privacy policy, whose link (SayKit.getPrivacyPolicyLink) follows the current
 * language.
 */
class PrivacyPolicyImpl(val dependencies: Dependencies) {
    interface Dependencies {
        val languageManager: LanguageManagerImpl
    }
}
