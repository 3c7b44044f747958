/*
 * Checks that strings come from the server's localization files and that the stored files stay in
 * step with it. After init, onLocalizationsUpdated hands the game a JSON array of file paths, the
 * first being the English file. Lookups fill placeholders from extra arguments and return NotFound
 * for unknown keys. Asked with the hash the app holds, the server has nothing new, and update()
 * keeps a local edit of the file. When lastLaunchVersion differs from 140, update() clears the
 * files, fetches them anew and stores 140. The loop then reads each of the binary format's
 * compressions 1 to 3.
 */
package pellevan.saykit

import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pellevan.bridge.unity.SayKitBridge
import pellevan.saykit.internal.AppServices
import stubs.backend.LocalBackend
import stubs.backend.LocalizationBackend

@RunWith(RobolectricTestRunner::class)
class LocalizationTest {
    @Test
    fun stringsComeFromTheServersFilesWhichStayInSync() {
        LocalBackend.start().use { backend ->
            startGame()
            val calls = mutableListOf<String>()
            SayKitBridge.setCallback(RecordingBridgeCallback(calls))
            SayKit.initIfNeeded(SayKitConfig("test-app"), backend.environmentParams(), null)
            // Done and the localization callback may come in either order, so the test waits for
            // both.
            runUntil { SayKit.initState == SayKitInitState.Done && synchronized(calls) { calls.any { it.startsWith("onLocalizationsUpdated") } } }

            // The device's language (English) is stored from the server and handed to the game.
            val paths = synchronized(calls) { calls.first { it.startsWith("onLocalizationsUpdated") } }.substringAfter(' ')
            val file = File(JSONArray(paths).getString(0))
            assertEquals("saykit_localization_en.json", file.name)
            assertEquals(setOf("en"), SayKit.prioritizedLanguages)
            assertTrue(SayKit.hasLocalization("menu_play"))
            // The extra arguments "3" and "2" fill the string's placeholders in order, giving
            // "Level 3 complete: 2 stars".
            assertEquals(SayKitLocalization.Default("level_complete", "Level 3 complete: 2 stars"), SayKit.getLocalization("level_complete", "3", "2"))
            assertEquals(SayKitLocalization.NotFound("no_such_key"), SayKit.getLocalization("no_such_key"))

            // With the hash the app holds, the server has nothing new and the stored file stays.
            val manager = AppServices.localizationManager
            val url = "https://app.example/localization/test-app".toHttpUrl()
            val hash = JSONObject(file.readText()).getString("hash")
            // The hash is read from the stored file itself, so it matches the server's and the
            // fetch returns an empty list.
            assertEquals(emptyList<Any>(), runBlocking { manager.fetchLocalizations(url, """{"languages":["en"],"hash":{"en":"$hash"}}""") })
            // The edit survives update() below because the server sends nothing to replace the
            // file.
            file.writeText(file.readText().replace("\"Play\"", "\"Start\""))
            runBlocking { manager.update() }
            assertEquals(SayKitLocalization.Default("menu_play", "Start"), SayKit.getLocalization("menu_play"))

            // Stored by another app version, the files are cleaned and come anew from the server.
            AppServices.storage.lastLaunchVersion = 139
            runBlocking { manager.update() }
            assertEquals(SayKitLocalization.Default("menu_play", "Play"), SayKit.getLocalization("menu_play"))
            assertEquals(140, AppServices.storage.lastLaunchVersion)

            // Each compression of the binary format is read.
            for (compression in 1..3) {
                LocalizationBackend.compression = compression
                // Asked without a hash, the server sends the ru file; !! holds because the fetch
                // returns a list here, and single() needs exactly one entry.
                val entries = runBlocking { manager.fetchLocalizations(url, """{"languages":["ru"]}""") }!!
                assertEquals("Играть", entries.single().translations["menu_play"])
            }
        }
    }
}
