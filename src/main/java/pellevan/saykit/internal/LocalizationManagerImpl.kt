package pellevan.saykit.internal

import kotlinx.coroutines.flow.Flow
import pellevan.saykit.SayKitLocalization

class LocalizationManagerImpl {
    interface Entry {
        val strings: Map<String, *>
    }

    val localizations: Iterable<Entry?> get() = TODO("consent")
    val paths: Flow<Set<String>> get() = TODO("consent")
    val prioritizedLanguages: Set<String> get() = TODO("consent")

    fun getLocalization(key: String, val1: String?, val2: String?, val3: String?, val4: String?, val5: String?): SayKitLocalization = TODO("consent")
}
