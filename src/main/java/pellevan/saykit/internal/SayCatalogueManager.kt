package pellevan.saykit.internal

import pellevan.saykit.SayKitSayCatalogShownCallback

class SayCatalogueManager {
    suspend fun trackOffer(source: String?): Unit = TODO("support")

    suspend fun show(placement: String?, params: String?, callback: SayKitSayCatalogShownCallback?): Unit = TODO("support")
}
