package pellevan.saykit.billing

/**
 * The strings of one language, as the server sends them and the files keep them (Gson): the
 * translations by key, and the hash of the set that the server compares with its own.
 */
data class LocalizationEntry(
    val language: String,
    val hash: String?,
    val translations: Map<String, String>,
)
