package pellevan.saykit.billing

import kotlinx.coroutines.flow.StateFlow

/**
 * A language as chosen (the device's, or the game's override): code is its ISO 639 language code
 * ("zh"), resolved the tag it stands for now ("zh-Hant"), by which localization files are named.
 */
interface Language {
    val code: String
    val resolved: StateFlow<String>
}
