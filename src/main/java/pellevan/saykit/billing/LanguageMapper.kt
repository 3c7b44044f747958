package pellevan.saykit.billing

import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The languages SayKit knows, by their tags. A locale resolves to the most specific known tag of
 * its language with its script or region (Chinese of Taiwan to zh-Hant, Portuguese of Brazil to
 * pt-BR), else of its language alone.
 */
object LanguageMapper {
    private val known = setOf(
        "ar", "de", "en", "es", "fr", "hi", "id", "it", "ja", "ko", "nl", "pl", "pt", "pt-BR",
        "ru", "th", "tr", "uk", "vi", "zh-Hans", "zh-Hant",
    )

    /**
     * The language of locale; one SayKit doesn't know resolves to its own language code.
     */
    @JvmStatic
    fun fromLocale(locale: Locale): Language = language(locale.language, resolve(locale) ?: locale.language)

    /**
     * The known language that tag (a BCP 47 tag such as "ru" or "zh-TW") names, or null.
     */
    fun fromTag(tag: String): Language? {
        val locale = Locale.forLanguageTag(tag)
        return resolve(locale)?.let { language(locale.language, it) }
    }

    private fun resolve(locale: Locale): String? {
        // Chinese without a script takes the one its region writes.
        val script = locale.script.ifEmpty {
            if (locale.language == "zh") (if (locale.country in setOf("TW", "HK", "MO")) "Hant" else "Hans") else ""
        }
        return listOf("${locale.language}-$script", "${locale.language}-${locale.country}", locale.language)
            .firstOrNull { it in known }
    }

    private fun language(code: String, tag: String): Language = object : Language {
        override val code = code
        override val resolved: StateFlow<String> = MutableStateFlow(tag)
    }
}
