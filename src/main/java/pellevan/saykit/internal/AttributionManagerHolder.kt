package pellevan.saykit.internal

import pellevan.saykit.billing.AttributionData

object AttributionManagerHolder {
    fun attributionData(): AttributionData? = TODO("analytics")
}
