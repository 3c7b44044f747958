package pellevan.saykit.billing

object EventLogger {
    fun log(name: String, param1: Int = 0, param2: Int = 0, strParam1: String? = null, strParam2: String? = null): Unit = TODO("analytics")

    fun trackTutorialStep(name: String, step: String): Unit = TODO("analytics")
}
