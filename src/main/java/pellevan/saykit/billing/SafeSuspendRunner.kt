package pellevan.saykit.billing

import java.util.concurrent.CancellationException

class SafeSuspendRunner {
    suspend fun run() {
        // A failed config load is ignored; background initialization runs regardless
        try {
            RemoteConfigManager.loadConfig()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
        }
        RemoteConfigManager.initOnBackground()
    }
}
