/*
 * Loads the remote config and throws IllegalStateException if the manager still reports it as
 * uninitialized afterward.
 */
package pellevan.saykit.billing

class RemoteConfigInitCoroutine {
    suspend fun invokeSuspend() {
        RemoteConfigManager.loadConfig()

        if (!RemoteConfigManager.isInitialized) {
            throw IllegalStateException("Remote config has not been initialized")
        }
    }
}
