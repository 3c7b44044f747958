package pellevan.saykit

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pellevan.saykit.billing.RemoteConfigManager
import stubs.backend.LocalBackend

@RunWith(RobolectricTestRunner::class)
class ConfigMigrationTest {
    @Test
    fun withoutTheServerTheRawConfigHoldsUntilAnEarlierVersionsConfigIsMigrated() {
        val context = RuntimeEnvironment.getApplication()
        RemoteConfigManager.configFile(context, "1.3.0").apply {
            parentFile!!.mkdirs()
            writeText("""{"runtime":{"timestamp":111},"game_settings":{"from":"1.3.0"}}""")
        }
        // A server that is gone: every request to it fails at once.
        val gone = LocalBackend.start().apply { close() }
        startGame()
        val updates = mutableListOf<String>()
        SayKit.Callbacks.setRemoteConfigUpdatedCallback { synchronized(updates) { updates.add(it) } }
        SayKit.initIfNeeded(SayKitConfig("test-app"), gone.environmentParams(), """{"runtime":{"timestamp":7},"game_settings":{"from":"raw"}}""")
        runUntil { SayKit.initState == SayKitInitState.Done }

        assertEquals(7, SayKit.getRequestConfigTimestamp())
        assertEquals("raw", JSONObject(SayKit.gameSettingsJson).getString("from"))
        assertFalse(RemoteConfigManager.configFile(context, APP_VERSION).exists())

        SayKit.requestConfigMigration("0.9.0")
        SayKit.requestConfigMigration("1.3.0")
        runUntil { updates.isNotEmpty() }
        assertEquals(111, SayKit.getRequestConfigTimestamp())
        assertEquals("1.3.0", JSONObject(SayKit.gameSettingsJson).getString("from"))
        assertEquals(RemoteConfigManager.configFile(context, APP_VERSION).absolutePath, updates.single())

        // Once this version has a config of its own, nothing more is migrated.
        RemoteConfigManager.configFile(context, "1.2.0").apply { writeText("""{"runtime":{"timestamp":99}}""") }
        SayKit.requestConfigMigration("1.2.0")
        Thread.sleep(300)
        assertEquals(111, SayKit.getRequestConfigTimestamp())
        assertEquals(1, updates.size)
    }
}
