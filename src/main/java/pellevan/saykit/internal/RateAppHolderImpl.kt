package pellevan.saykit.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import pellevan.saykit.billing.Analytics

class RateAppHolderImpl {
    interface Dependencies {
        val storage: StorageImpl
        val analytics: Analytics
        val scope: CoroutineScope
    }

    val dependencies: Dependencies get() = TODO("support")
    val shown: MutableStateFlow<Boolean> get() = TODO("support")

    suspend fun requestReview(): Unit = TODO("support")
}
