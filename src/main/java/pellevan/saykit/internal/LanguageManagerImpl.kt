package pellevan.saykit.internal

import kotlinx.coroutines.flow.MutableStateFlow
import pellevan.saykit.billing.Language
import pellevan.saykit.billing.LanguageMapper

/**
 * The language SayKit uses: the one the game overrode the device's with (kept across starts), else
 * the device's.
 */
class LanguageManagerImpl(val dependencies: Dependencies) {
    interface Dependencies {
        val systemLanguage: SystemLanguageImpl
        val storage: StorageImpl
    }

    private class CurrentLanguage(language: Language) : Language {
        @Volatile
        override var code: String = language.code
        override val resolved = MutableStateFlow(language.resolved.value)
    }

    private val current = CurrentLanguage(
        dependencies.storage.overriddenLanguage?.let(LanguageMapper::fromTag) ?: dependencies.systemLanguage.current()
    )

    /**
     * The current language; its resolved value follows each override.
     */
    val currentLanguage: Language
        get() = current

    /**
     * Overrides the device's language with language, a tag of a language SayKit knows ("ru",
     * "zh-TW"): false when it is unknown or already the current one.
     */
    fun overrideLanguage(language: String): Boolean {
        val known = LanguageMapper.fromTag(language) ?: return false
        synchronized(current) {
            if (known.resolved.value == current.resolved.value) return false
            dependencies.storage.overriddenLanguage = known.resolved.value
            current.code = known.code
            current.resolved.value = known.resolved.value
        }
        return true
    }
}
