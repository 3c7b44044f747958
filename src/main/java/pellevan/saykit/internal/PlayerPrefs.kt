package pellevan.saykit.internal

object PlayerPrefs {
    fun getInt(key: String): Int = TODO("analytics")

    fun setInt(key: String, value: Int): Unit = TODO("analytics")
}
