package pellevan.saykit.internal

class GameContextProviderImpl {
    fun setContext(context: String): Unit = TODO("analytics")
}
