/*
 * Checks the device, app and SDK values SayKit reports against what Robolectric's device and the
 * test app provide, after a full start against the local backend. Memory figures come from a
 * shadowed ActivityManager, and playing time and thermal state come from Robolectric's shadowed
 * clock and PowerManager. The last part checks that the debug switches and trackAvailableMemory
 * reach the logger, storage and the backend's events.
 */
package pellevan.saykit

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.PowerManager
import java.time.Duration
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import pellevan.saykit.internal.AppServices
import pellevan.saykit.internal.StorageImpl
import stubs.backend.LocalBackend

@RunWith(RobolectricTestRunner::class)
class RuntimeInfoTest {
    @Test
    fun runtimeVersionAndDeviceValuesAreThoseOfThisDeviceAppAndSdk() {
        LocalBackend.start().use { backend ->
            val context = RuntimeEnvironment.getApplication()
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            shadowOf(activityManager).setMemoryInfo(ActivityManager.MemoryInfo().apply {
                // 4 GiB total, reported below as 4096, so the memory values are in megabytes.
                totalMem = 4L * 1024 * 1024 * 1024
                // 1536 MiB plus 1000 bytes; free memory still reads 1536, so the extra bytes are
                // dropped rather than rounded up.
                availMem = 1536L * 1024 * 1024 + 1000
            })
            val game = startGame()
            val updated = AtomicBoolean(false)
            SayKit.Callbacks.setRemoteConfigUpdatedCallback { updated.set(true) }
            SayKit.initIfNeeded(SayKitConfig("test-app"), backend.environmentParams(), null)
            runUntil { SayKit.initState == SayKitInitState.Done && updated.get() }

            // Parsing the session id and printing it back gives the same text, so it must be a
            // UUID in lower-case canonical form.
            assertEquals(SayKit.sessionId, UUID.fromString(SayKit.sessionId).toString())
            assertEquals(APP_VERSION, SayKit.RuntimeInfo.appVersion)
            assertEquals(APP_VERSION, SayKit.Version.App.Name.getOriginal())
            assertEquals(140, SayKit.Version.App.getCode())
            // The full name is the app version with a single-digit fourth part appended.
            assertTrue(SayKit.Version.App.Name.getFull().matches(Regex("1\\.4\\.0\\.[0-9]")))
            assertEquals(2101, SayKit.Version.Sdk.getCode())
            assertEquals("21.1", SayKit.Version.Sdk.getName())
            assertEquals("${Build.MANUFACTURER} ${Build.MODEL}", SayKit.RuntimeInfo.deviceModel)
            assertEquals("Android ${Build.VERSION.RELEASE}", SayKit.RuntimeInfo.deviceOs)
            // No Play services on this device: the advertising id is the zero id.
            assertEquals("00000000-0000-0000-0000-000000000000", SayKit.RuntimeInfo.getAdvertisingId())
            // The device id is made once and kept.
            val deviceId = SayKit.RuntimeInfo.deviceId
            // Kept in the private saykit preferences under the key device_id.
            assertEquals(deviceId, context.getSharedPreferences("saykit", Context.MODE_PRIVATE).getString("device_id", null))

            assertEquals(1536, SayKit.getFreeMemory())
            assertEquals(4096, SayKit.getTotalMemory())

            // Playing time counts while the game's activity is in the foreground, in whole seconds.
            val start = SayKit.playingTime
            // 5.9 s of foreground time counts as 5, so the fraction is cut off, not rounded.
            ShadowSystemClock.advanceBy(Duration.ofMillis(5_900))
            assertEquals(start + 5, SayKit.playingTime)
            // With the activity paused and stopped, 60 s later the count is still start + 5, so
            // background time is not added.
            game.pause().stop()
            ShadowSystemClock.advanceBy(Duration.ofSeconds(60))
            assertEquals(start + 5, SayKit.playingTime)
            // Brought back to the foreground so the checks that follow run with the game resumed.
            game.start().resume()

            // Before any change, the shadowed PowerManager's status reads as none.
            assertEquals("none", SayKit.Debug.getThermalState())
            shadowOf(context.getSystemService(PowerManager::class.java)).setCurrentThermalStatus(PowerManager.THERMAL_STATUS_SEVERE)
            // Checked with runUntil, since the severe status may not be seen at once.
            runUntil { SayKit.Debug.getThermalState() == "severe" }

            SayKit.Debug.setLogsEnabled(true)
            SayKit.Debug.overrideTrackLevel(2)
            SayKit.trackAvailableMemory()
            // Each switch is awaited together with the event, then the memory event must carry the
            // same megabyte figures as getFreeMemory and getTotalMemory.
            runUntil {
                AppServices.logger.enabled && (AppServices.storage as StorageImpl).trackLevelOverride == 2 &&
                    backend.events().any { it.get("name").asString == "sk_available_memory" }
            }
            val memory = backend.events().first { it.get("name").asString == "sk_available_memory" }
            assertEquals(1536, memory.get("param1").asInt)
            assertEquals(4096, memory.get("param2").asInt)
            // A thermal state event carrying severe must also have reached the backend after the
            // change.
            assertTrue(backend.events().any { it.get("name").asString == "sk_thermal_state" && it.get("str1").asString == "severe" })
        }
    }
}
