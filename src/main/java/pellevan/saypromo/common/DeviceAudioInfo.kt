/*
 * Reports the media stream volume as a percentage and the ringer mode as a small enum with text
 * labels. The AudioManager and the stream maximum are looked up lazily on first use and then
 * cached. The current volume and ringer mode are read again on every property access.
 */
package pellevan.saypromo.common

import android.content.Context
import android.media.AudioManager

import kotlin.math.roundToInt

internal interface DeviceAudioInfo {
    interface Dependencies {
        val context: Context
    }

    enum class RingerMode(val text: String) { Normal("normal"), Vibrate("vibrate"), Silent("silent") }

    val volume: Int
    val ringerMode: RingerMode
}

internal fun DeviceAudioInfo(
    dependencies: DeviceAudioInfo.Dependencies,
): DeviceAudioInfo {
    return object : DeviceAudioInfo, DeviceAudioInfo.Dependencies by dependencies {
        private val audioManager by lazy {
            context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        }

        private val maxVolume: Int by lazy {
            audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        }

        override val volume: Int
            get() {
                val volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

                // Scales the volume to 0..100 with rounding: volume 7 of a maximum 15 gives 46.67,
                // which becomes 47.
                return (volume * 100f / maxVolume).roundToInt()
            }

        override val ringerMode: DeviceAudioInfo.RingerMode
            get() = when (audioManager.ringerMode) {
                AudioManager.RINGER_MODE_SILENT -> DeviceAudioInfo.RingerMode.Silent
                AudioManager.RINGER_MODE_VIBRATE -> DeviceAudioInfo.RingerMode.Vibrate
                else -> DeviceAudioInfo.RingerMode.Normal
            }
    }
}
