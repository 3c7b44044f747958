/*
 * Keeps the game's translated strings for an ordered list of languages and answers key lookups
 * against them. update runs under a mutex in three steps. loadLocalizations reads each language
 * from the app's files, falling back to the assets, which it copies into the files. syncWithServer
 * posts the hashes it holds and merges in the server's answer, writing each received language to
 * its file. emitExistingFiles then tells listeners which language files are on disk. The server's
 * answer is binary: a header byte, a compression type, a compressed key block, then per language a
 * name, a compressed translation block and a hash.
 */
package pellevan.saykit.internal

import android.content.Context
import com.google.gson.JsonObject
import java.io.ByteArrayInputStream
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okio.BufferedSource
import okio.GzipSource
import okio.buffer
import okio.source
import org.brotli.dec.BrotliInputStream
import pellevan.saykit.SayKitLocalization
import pellevan.saykit.billing.Analytics
import pellevan.saykit.billing.CompressionType
import pellevan.saykit.billing.LocalizationEntry
import pellevan.saykit.billing.LocalizationText
import pellevan.saykit.billing.Logger
import pellevan.saykit.billing.RemoteConfigManager
import pellevan.saykit.billing.SettingsJson
import pellevan.saykit.platform.CrashlyticsImpl
import pellevan.saykit.util.NetworkError
import pellevan.saykit.util.SayKitThrowable
import pellevan.shared.common.AppInfo
import pellevan.shared.platform.CurrentDuration
import pellevan.shared.util.orEmpty
import pellevan.shared.util.trimOrNullIfBlank

/**
 * What LocalizationManagerImpl works with.
 */
interface LocalizationDependencies {
    val context: Context
    val logger: Logger
    val analytics: Analytics
    val crashlytics: CrashlyticsImpl
    val currentDuration: CurrentDuration
    val appInfo: AppInfo
    val storage: StorageImpl
    val initializer: InitializerImpl
    val languageManager: LanguageManagerImpl
    /**
     * Used by post, which sets a timeout on each call.
     */
    val httpClient: OkHttpClient
    /**
     * Supplies the io dispatcher for file reads, deletes and the network sync.
     */
    val coroutineContexts: CoroutineContextsImpl
    /**
     * Runs the collector that start launches to watch for language changes.
     */
    val coroutineScopeLogic: CoroutineScope
}

/**
 * The game's strings: the localization files of the prioritized languages, stored on the device
 * (or shipped in the app's assets) and kept up to date from the server.
 */
class LocalizationManagerImpl(
    private val dependencies: LocalizationDependencies
) : LocalizationText, LocalizationDependencies by dependencies {

    /**
     * No replay and no buffer, so emit suspends until the current collectors take the set, and
     * with no collector the set is dropped.
     */
    val localizationFlow = MutableSharedFlow<Set<String>>()

    /**
     * Ordered like fileNames, with languages that were not found left out. findLocalization
     * reports the last entry's text as Default whatever language that entry is.
     */
    var localizations: List<LocalizationEntry> = emptyList()
        private set

    /**
     * Serializes update calls from start and from the language watcher, which would otherwise both
     * assign localizations and write the same files.
     */
    private val updating = Mutex()

    // languages in order of preference, the default language last
    val fileNames: Set<String>
        get() = languageManager.currentLanguage.let { language ->
            linkedSetOf(
                language.resolved.value, language.code,
                languageManager.dependencies.systemLanguage.current().resolved.value,
                DEFAULT_LANGUAGE
            )
        }

    /**
     * Every failure of post, whether a timeout, an I/O error or a non-2xx answer, becomes null
     * here, so fetchLocalizations returns null and syncWithServer keeps what it has.
     */
    private suspend fun fetchJson(url: HttpUrl, json: String): BufferedSource? {
        return try {
            post(url = url, timeout = 5.seconds, body = json)
        } catch (e: Throwable) {
            analytics.logEvent(
                name = "sk_exception",
                details = "sk_localization_error",
                error = e.message
            )

            // Only network errors go to Crashlytics. Everything else is just logged.
            if (e is NetworkError) {
                crashlytics.recordException(
                    throwable = SayKitThrowable(e, "[LocalizationManager][loadBufferedSource] url=$url, json=$json")
                )
            }
            null
        }
    }

    suspend fun fetchLocalizations(url: HttpUrl, json: String): List<LocalizationEntry>? {
        // Taken before the request, so the logged duration covers both the network and the
        // parsing.
        val start = currentDuration.value
        val source = fetchJson(url, json) ?: return null

        // IllegalStateException comes from the format checks while parsing, so it is reported to
        // Crashlytics. Other failures are only logged. Both give null.
        return (try {
            // use closes the response body whether parsing succeeds or throws.
            source.use {
                readLocalizationsFile(it)
            }
        } catch (e: IllegalStateException) {
            analytics.logEvent(
                name = "sk_exception",
                details = "sk_localization_error",
                error = e.message
            )

            crashlytics.recordException(
                throwable = SayKitThrowable(e, "[LocalizationManager][loadLocalizations]")
            )
            null
        } catch (e: Throwable) {
            analytics.logEvent(
                name = "sk_exception",
                details = "sk_localization_error",
                error = e.message
            )
            null
        })?.also {
            // Runs only for a parsed list. An empty list (header byte 0) logs nothing and writes
            // no file.
            val duration = currentDuration.value - start
            logLoad(it, duration)
            for (localization in it) {
                // Language names come from the server's bytes. A name that yields a path, such as
                // "../x" giving "saykit_localization_../x.json", fails the check and is not
                // written, so files stay in the SayKit directory.
                if (!isPlainFileName(getLocalizationFileName(localization.language))) continue
                // A failed serialization is reported and the language skipped, while the rest are
                // still written.
                serializeLocalization(localization)?.let { json ->
                    val file = getLocalizationFile(localization.language)
                    writeFile(file, json)
                }
            }
        }
    }

    private companion object {
        // the language whose strings are there when no other language has them
        const val DEFAULT_LANGUAGE = "en"

        fun fillJsonObject(
            localizations: List<LocalizationEntry>,
            jsonObject: JsonObject
        ) {
            for (localization in localizations) {
                // Entries without a hash are left out, so the event's details map each language to
                // its hash.
                val key = localization.hash ?: continue
                jsonObject.addProperty(localization.language, key)

            }
        }

        fun getLocalizationFileName(language: String): String {
            // For example, "de" gives "saykit_localization_de.json", used both for the file in
            // storage and for the asset.
            return "saykit_localization_${language}.json"
        }

        fun readCompressionType(source: BufferedSource): CompressionType {
            // okio reads the int as four big-endian bytes. Any value other than 1, 2 or 3 throws
            // IllegalStateException through error, which fetchLocalizations reports to
            // Crashlytics.
            return when (val type = source.readInt()) {
                1 -> CompressionType.GZip
                2 -> CompressionType.Brotli
                3 -> CompressionType.ZStd
                else -> error("Unknown compression type ($type)")
            }
        }

        // block layout: int length, compressed payload of strings with unsigned 16-bit length prefixes
        fun readStrings(source: BufferedSource, compression: CompressionType): List<String> {
            // The block's compressed byte count. okio's readByteArray(size) throws EOFException
            // when fewer bytes remain, which only gets logged.
            val size = source.readInt().toLong()

            val bytes = when (compression) {
                CompressionType.GZip -> {

                    val inputStream = ByteArrayInputStream(
                        source.readByteArray(size),
                    )

                    // Each branch decompresses the whole block into memory before any string is
                    // read.
                    GzipSource(inputStream.source()).buffer().use { src ->
                        src.readByteArray()
                    }
                }

                CompressionType.Brotli -> {

                    val inputStream = BrotliInputStream(
                        ByteArrayInputStream(
                            source.readByteArray(size),
                        )
                    )

                    inputStream.source().buffer().use { src ->
                        src.readByteArray()
                    }
                }

                CompressionType.ZStd -> {

                    val inputStream = com.github.luben.zstd.ZstdInputStream(
                        ByteArrayInputStream(
                            source.readByteArray(size),
                        )
                    )

                    inputStream.source().buffer().use { src ->
                        src.readByteArray()
                    }
                }
            }

            // The decompressed block is a sequence of [unsigned 16-bit big-endian length][UTF-8
            // bytes], read until the bytes run out.
            return buildList {
                ByteArrayInputStream(bytes).source().buffer().use { source ->
                    while (!source.exhausted()) {
                        try {
                            // readShort is signed, and the mask makes it 0..65535, so the bytes FF
                            // FF give -1 and then 65535. A truncated string becomes
                            // IllegalStateException, so it is reported rather than only logged.
                            add(source.readString((source.readShort().toInt() and 0xffff).toLong(), Charsets.UTF_8))
                        } catch (e: Exception) {
                            throw IllegalStateException(
                                "Corrupted data: failed to read complete string from prefixed length",
                                e
                            )
                        }
                    }
                }
            }
        }

        private fun readLocalizations(
            source: BufferedSource,
            compression: CompressionType,
            keys: List<String>,
        ): List<LocalizationEntry> = buildList {
            // Reads one language per pass and stops when readLengthPrefixedUtf8 finds no byte
            // left.
            while (true) {
                val language = source.readLengthPrefixedUtf8() ?: break
                val translations = readStrings(source, compression)
                // Each translation block must be non-empty and as long as the key block, because
                // translations pair with keys by position. Otherwise error throws
                // IllegalStateException.
                if (translations.isEmpty()) {
                    error("Translations is empty (${language})")
                } else if (keys.size != translations.size) {
                    error("Keys size != translations size (${language}, ${keys.size}, ${translations.size})")
                }
                // The next 8 bytes after the block are read as UTF-8 and kept as the language's
                // hash, which the next sync sends back.
                val hash = source.readUtf8(8)
                add(
                    LocalizationEntry(
                        language = language,
                        hash = hash,
                        translations = keys.zip(translations).toMap()
                    )
                )
            }
        }

        // one-byte length prefix; null once the source has no more bytes
        fun BufferedSource.readLengthPrefixedUtf8(): String? {
            // read returns -1 at the end of the source, which ends the language loop. Otherwise
            // the single byte gives the name's length in bytes, such as 2 followed by "en".
            val first = ByteArray(1)
            return if (read(first) < 1) null else readUtf8(first[0].toLong())
        }
    }

    private fun readLocalizationsFile(source: BufferedSource): List<LocalizationEntry> {
        // Header byte 0 returns an empty list, which syncWithServer treats like a failure and
        // leaves the held localizations unchanged.
        val header = source.readByte()
        // header byte 0: nothing to read
        if (header == 0x00.toByte()) {
            return emptyList()
        }

        // The file holds one compression type, and every block after it uses that type.
        val compression = readCompressionType(source)
        val keys = readStrings(source, compression)
        // error throws IllegalStateException, which fetchLocalizations reports.
        if (keys.isEmpty()) error("Keys is empty")

        return readLocalizations(source, compression, keys).apply {
            if (isEmpty()) error("Localizations is empty")
        }
    }

    private fun serializeLocalization(localization: LocalizationEntry): String? {
        return try {
            // The JSON written here is what getLocalizationFromFiles reads back with Gson later.
            AppServices.gsonLazy.value.toJson(localization, LocalizationEntry::class.java)
        } catch (e: Throwable) {
            analytics.logEvent(
                name = "sk_exception",
                details = "sk_localization_error",
                error = e.message
            )

            crashlytics.recordException(
                throwable = SayKitThrowable(e, "[LocalizationManager][serializeLocalization] localization=$localization")
            )

            null
        }
    }

    suspend fun getLocalization(language: String): LocalizationEntry? {
        return getLocalizationFromFiles(language)
            ?: getLocalizationFromAssets(language)
    }

    fun clearLocalizations() {
        // A nonzero disable_in_memory_localization_cleanup keeps the entries. Otherwise
        // findLocalization answers NotFound for every key until the next update loads them again.
        if (!FlagHelper.isEnabled(RemoteConfigManager.config.runtime.disable_in_memory_localization_cleanup)) {
            localizations = emptyList()
        }
    }

    // a name with no directory part stays inside the localization directory
    private fun isPlainFileName(name: String): Boolean {
        // The name must equal its own last path element and contain no slash or backslash, so
        // File(dir, name) stays directly in dir.
        return File(name).name == name && !name.contains('/') && !name.contains('\\')
    }

    private fun getLocalizationFile(language: String): File {
        // The directory is filesDir/SayKit, created by writeFile when it is missing.
        val dir = File(context.filesDir, "SayKit")

        return File(dir, getLocalizationFileName(language))
    }

    private fun deserializeLocalization(json: String, source: String): LocalizationEntry? {
        return try {
            // A null result or a parse failure gives null, so getLocalization falls back to the
            // assets.
            AppServices.gsonLazy.value.fromJson(json, LocalizationEntry::class.java)
        } catch (e: Throwable) {
            analytics.reportError(
                scope = "deserializeLocalization: source=$source jsonLength=${json.length}",
                throwable = e
            )
            // The message carries the whole JSON as well as its length and source.
            crashlytics.recordException(
                throwable = SayKitThrowable(
                    e,
                    "[LocalizationManager][deserializeLocalization] source=$source " +
                        " jsonLength=${json.length} json=$json"
                )
            )

            null
        }
    }

    private fun readFile(file: File): String? {
        return try {
            // A missing file gives null without any report, while only read failures are logged
            // and recorded.
            if (file.exists()) {
                file.readText()
            } else {
                null
            }
        } catch (e: Throwable) {
            analytics.logEvent(
                name = "sk_exception",
                details = "sk_localization_error",
                error = e.message
            )

            crashlytics.recordException(
                throwable = SayKitThrowable(
                    e,
                    "[LocalizationManager][readFileFromStorage] file=$file"
                )
            )

            null
        }
    }

    private fun getLocalizationFromFiles(language: String): LocalizationEntry? {
        return getLocalizationFile(language).let(::readFile)
            ?.let { deserializeLocalization(it, "storage") }
    }

    private fun writeFile(file: File, json: String) {
        try {
            file.parentFile?.mkdirs()
            // writeText overwrites the file whole.
            file.writeText(json)
        } catch (e: Throwable) {
            analytics.logEvent(
                name = "sk_exception",
                details = "sk_localization_error",
                error = e.message
            )

            crashlytics.recordException(
                throwable = SayKitThrowable(
                    e,
                    "[LocalizationManager][writeFileToStorage] file=$file, json=$json"
                )
            )
        }
    }

    private suspend fun readFileFromAssets(name: String): String? {
        // Only the assets root is listed, so the file must sit at the top level. list can return
        // null, hence orEmpty.
        val exists = context.assets.list("").orEmpty().contains(name)

        if (!exists) {
            return null
        }

        return try {
            context.assets.open(name).bufferedReader().use { it.readText() }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            analytics.logEvent(
                name = "sk_exception",
                details = "sk_localization_error",
                error = e.message
            )

            crashlytics.recordException(
                throwable = SayKitThrowable(
                    e,
                    "[LocalizationManager][readFileFromAssets] name=$name"
                )
            )

            null
        }
    }

    private suspend fun getLocalizationFromAssets(language: String): LocalizationEntry? {
        val json = readFileFromAssets(getLocalizationFileName(language)) ?: return null

        val localization = deserializeLocalization(json, "assets") ?: return null
        // The asset is copied into the files so later loads read from storage. A new app version
        // code deletes the copy again.
        writeFile(getLocalizationFile(language), json)
        return localization
    }

    // the last entry holds the default language
    fun findLocalization(
        key: String,
        param1: String?,
        param2: String?,
        param3: String?,
        param4: String?,
        param5: String?
    ): SayKitLocalization {
        // Entries are tried in preference order, and the first non-blank translation of the key
        // wins.
        for ((index, localization) in localizations.withIndex()) {
            val text = localization.translations[key]
                ?.trimOrNullIfBlank()
                ?.let { translation ->
                    var result = translation
                    // Each placeholder is replaced once, in order {1} to {5}. "Level {1} of {2}"
                    // with "3" and "10" gives "Level 3 of 10", and a null param leaves its
                    // placeholder as is.
                    if (param1 != null) result = result.replaceFirst("{1}", param1)
                    if (param2 != null) result = result.replaceFirst("{2}", param2)
                    if (param3 != null) result = result.replaceFirst("{3}", param3)
                    if (param4 != null) result = result.replaceFirst("{4}", param4)
                    if (param5 != null) result = result.replaceFirst("{5}", param5)
                    result
                }

            if (text != null) {
                // With a single entry, any text found counts as Default.
                return if (index == localizations.lastIndex) {
                    SayKitLocalization.Default(key, text)
                } else {
                    SayKitLocalization.Translated(key, text)
                }
            }
        }
        return SayKitLocalization.NotFound(key)
    }

    private fun logLoad(list: List<LocalizationEntry>, duration: Duration) {
        // Nothing is logged for an empty list, so a server answer with header 0 leaves no
        // sk_localization_load event.
        if (list.isEmpty()) return

        val jsonObject = JsonObject().also {
            fillJsonObject(list, it)
        }

        analytics.logEvent(
            name = "sk_localization_load",
            duration_ms = duration.inWholeMilliseconds,
            details = jsonObject.toString(),
        )
    }

    suspend fun emitExistingFiles() {
        // Only files that exist are emitted, as paths in fileNames order, because toSet keeps that
        // order.
        val files = fileNames.map(::getLocalizationFile)
            .filter(File::exists)
            .map(File::getPath)
            .toSet()

        localizationFlow.emit(files)
    }

    suspend fun loadLocalizations() {
        // On a new version code, the version is stored first. Unless the flag is set, the files of
        // the current fileNames are then deleted, so the assets or the server supply fresh ones.
        val lastLaunchVersion = storage.lastLaunchVersion
        val currentVersion = appInfo.version.code
        if (lastLaunchVersion != currentVersion) {
            storage.lastLaunchVersion = currentVersion

            // cached files may be outdated after an app version change
            if (!FlagHelper.isEnabled(RemoteConfigManager.config.runtime.disable_clean_cached_localization_files)) {
                withContext(coroutineContexts.ioDispatcher.value) {
                    for (language in fileNames) {
                        getLocalizationFile(language).delete()
                    }
                }
            }
        }

        // Languages found neither in storage nor in the assets are dropped. If loadLocalization
        // throws, this assignment never happens and the previous entries stay.
        localizations = withContext(coroutineContexts.ioDispatcher.value) {
            fileNames.mapNotNull { loadLocalization(it) }
        }

        // error throws IllegalStateException, which update catches before going on to the server.
        if (localizations.isEmpty()) error("Localizations are empty")
    }

    suspend fun loadLocalization(language: String): LocalizationEntry? {
        return getLocalization(language)?.also {
            // A file whose content names another language throws IllegalStateException out of
            // loadLocalizations.
            check(it.language == language) { "Languages are not equal (${it.language}, $language)" }
        }
    }

    suspend fun syncWithServer() {
        // The path is localization/<app key>, with an empty segment when the initializer has no
        // config.
        val httpUrl = HttpUrl.Builder()
            .scheme("https")
            .host("app.example")
            .addPathSegment("localization")
            .addPathSegment(initializer.config?.appKey.orEmpty)
            .build()

        val map = localizations
            .associate { Pair(it.language, it.hash) }

        val json = buildBody(map)

        val list = withContext(coroutineContexts.ioDispatcher.value) {
            fetchLocalizations(httpUrl, json)
        }

        // null means the fetch or the parse failed. Either that or an empty list keeps the held
        // localizations as they are.
        if (list.isNullOrEmpty()) return

        // Rebuilt in fileNames order, taking the server's entry for a language first and the held
        // entry otherwise. Languages in neither are dropped, and server languages outside
        // fileNames are ignored.
        localizations = buildList {
            for (language in fileNames) {
                val localization = list.find { it.language == language }
                    ?: localizations.find { it.language == language }
                if (localization != null) add(localization)
            }
        }
    }

    /**
     * Puts the localizations of the prioritized languages in place, from the stored files and the
     * assets, then from the server, and tells the game which files are in place (localizationFlow).
     */
    suspend fun update() = updating.withLock {
        try {
            // Only IllegalStateException is caught here, so other exceptions end update before the
            // sync.
            loadLocalizations()
        } catch (e: IllegalStateException) {
            // Nothing stored for these languages yet: the server's files come next.
            logger.logException("[LocalizationManager][update]", e)
        }
        // Runs even when nothing loaded, so a first start with no files can still get them from
        // the server.
        syncWithServer()
        // Emitted after the sync, so the set includes the files that the sync wrote.
        emitExistingFiles()
    }

    /**
     * The step of init: updates, then again each time the game overrides the language.
     */
    suspend fun start() {
        // Captured before update, so dropWhile skips the current value that the StateFlow replays
        // to its new collector. Only the first different language starts an update, and every
        // later change then passes.
        val language = languageManager.currentLanguage.resolved.value
        update()
        // The collector runs for the life of coroutineScopeLogic, with one update per language
        // change, serialized by the mutex.
        coroutineScopeLogic.launch {
            languageManager.currentLanguage.resolved.dropWhile { it == language }.collect { update() }
        }
    }

    /**
     * The body of the sync: the app, its version, the current language, the prioritized languages
     * and the hash of each one in place (one without a hash goes without).
     */
    private fun buildBody(map: Map<String, String?>): String = SettingsJson.toNonNullJson(
        "app_key" to initializer.config?.appKey,
        "version" to appInfo.version.name,
        "lng" to languageManager.currentLanguage.resolved.value,
        "languages" to fileNames.toList(),
        "hash" to map.filterValues { it != null },
    ).orEmpty()

    /**
     * POSTs body to url, answered within timeout: the source of the answer's body, which the caller
     * closes. An answer other than 2xx throws NetworkError with its code.
     */
    private fun post(url: HttpUrl, timeout: Duration, body: String): BufferedSource {
        val call = httpClient.newCall(
            Request.Builder().url(url).post(body.toRequestBody("application/json; charset=utf-8".toMediaType())).build()
        )
        // The call timeout covers the whole call, from connecting to reading the body.
        call.timeout().timeout(timeout.inWholeMilliseconds, TimeUnit.MILLISECONDS)
        // execute blocks the calling thread. In this file the call runs under the io dispatcher
        // through syncWithServer.
        val response = call.execute()
        // The response is closed before the throw, because the caller never gets it to close.
        if (!response.isSuccessful) {
            response.close()
            throw NetworkError(response.code)
        }
        // The response stays open. fetchLocalizations closes it through use, after the source is
        // fully read.
        return response.body!!.source()
    }
}

// The two other call shapes of analytics in this file: details and error are the event's two
// strings, duration_ms its first number.
private fun Analytics.logEvent(name: String, details: String?, error: String? = null, duration_ms: Long = 0) =
    trackEvent(name, param1 = duration_ms, strParam1 = details, strParam2 = error)

/**
 * Sends sk_exception with the scope and the throwable's message as its two strings, and with no
 * number.
 */
private fun Analytics.reportError(scope: String, throwable: Throwable) =
    trackEvent("sk_exception", strParam1 = scope, strParam2 = throwable.message)
