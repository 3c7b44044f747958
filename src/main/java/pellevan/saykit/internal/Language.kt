package pellevan.saykit.internal

import kotlinx.coroutines.flow.StateFlow

/**
 * A language as chosen: its code and the language it resolves to.
 */
interface Language {
    val code: String
    val resolved: StateFlow<String>
}
