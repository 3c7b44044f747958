package pellevan.saykit.internal

class LanguageManagerImpl {
    interface Dependencies {
        val systemLanguage: SystemLanguageImpl
    }

    val dependencies: Dependencies get() = TODO("consent")
    val currentLanguage: Language get() = TODO("consent")

    fun overrideLanguage(language: String): Boolean = TODO("consent")
}
