package pellevan.saykit.internal

import pellevan.saykit.billing.RemoteConfigManager
import pellevan.saykit.billing.RemoteSettings

class ConsentManagerImpl {
    interface Dependencies {
        val consentState: ConsentStateImpl
        val remoteConfigService: RemoteConfigManager
    }

    val dependencies: Dependencies get() = TODO("consent")

    fun consentConfig(): RemoteSettings = TODO("consent")

    suspend fun revokeConsent(): Unit = TODO("consent")
}
