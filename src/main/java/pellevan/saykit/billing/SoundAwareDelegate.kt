/*
 * Starts sound state observation in the component's scope unless the runtime config disables the
 * sound manager, and delegates all other services to the component.
 */
package pellevan.saykit.billing

import kotlinx.coroutines.launch

internal class SoundAwareDelegate(
    private val delegate: ActivityComponent,
) : SoundAware, ComponentServices by delegate {
    fun checkSoundManager() {
        if (delegate.configRepository.config.runtime.disable_sound_manager.isDisabled()) {
            return
        }
        // Each call launches another observer.
        delegate.scope.launch {
            soundState.observeState(this@SoundAwareDelegate)
        }
    }
}
