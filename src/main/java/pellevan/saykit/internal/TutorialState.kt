package pellevan.saykit.internal

object TutorialState {
    val enabled: Boolean get() = TODO("analytics")
    val completedKey: String get() = TODO("analytics")

    fun onLevelStarted(): Unit = TODO("analytics")

    fun onLevelCompleted(level: Int): Unit = TODO("analytics")

    fun track(name: String): Unit = TODO("analytics")
}
