package pellevan.saykit.internal

class InterstitialLostTrackerImpl {
    interface Dependencies {
        val logger: LoggerImpl
    }

    val dependencies: Dependencies get() = TODO("analytics")

    fun reset(): Unit = TODO("analytics")
}
