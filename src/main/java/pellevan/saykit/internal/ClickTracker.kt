package pellevan.saykit.internal

object ClickTracker {
    fun trackClick(screen: String?, element: String?): Unit = TODO("analytics")
}
