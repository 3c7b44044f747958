package pellevan.saykit.internal

class EconomyTrackerImpl {
    fun trackHardIncome(amount: Long, total: Long, place: String?, extra: String?): Unit = TODO("analytics")

    fun trackHardOutcome(amount: Long, total: Long, place: String?, extra: String?): Unit = TODO("analytics")

    fun trackSoftIncome(amount: Long, total: Long, place: String?, extra: String?): Unit = TODO("analytics")

    fun trackSoftOutcome(amount: Long, total: Long, place: String?, extra: String?): Unit = TODO("analytics")
}
