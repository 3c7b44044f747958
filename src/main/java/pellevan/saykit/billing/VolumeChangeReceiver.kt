/*
 * Pushes the current music-stream volume into its owner's volume flow whenever a volume-change
 * broadcast arrives.
 */
package pellevan.saykit.billing

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager

class VolumeChangeReceiver(
    private val owner: VolumeMonitor,
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != "android.media.VOLUME_CHANGED_ACTION") return
        // The level is read from AudioManager, not from the intent; tryEmit's result is ignored.
        owner.volumeFlow.tryEmit(owner.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
    }
}
