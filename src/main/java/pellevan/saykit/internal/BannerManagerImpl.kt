package pellevan.saykit.internal

import kotlinx.coroutines.flow.Flow
import pellevan.saykit.SayKitAdDisplayedData
import pellevan.saykit.SayKitAdRevenuePaidData
import pellevan.saykit.SayKitAdShownData

class BannerManagerImpl {
    interface Dependencies {
        val bannerLayout: BannerLayoutImpl
    }

    val dependencies: Dependencies get() = TODO("ads")

    val shownFlow: Flow<SayKitAdShownData> get() = TODO("ads")
    val displayedFlow: Flow<SayKitAdDisplayedData> get() = TODO("ads")
    val revenuePaidFlow: Flow<SayKitAdRevenuePaidData> get() = TODO("ads")
    val firstRenderFlow: Flow<Unit> get() = TODO("ads")
}
