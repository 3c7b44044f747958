package pellevan.saykit.internal

class PrivacyPolicyImpl {
    interface Dependencies {
        val languageManager: LanguageManagerImpl
    }

    val dependencies: Dependencies get() = TODO("consent")
}
