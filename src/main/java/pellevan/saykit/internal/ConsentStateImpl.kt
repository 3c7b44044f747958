package pellevan.saykit.internal

class ConsentStateImpl {
    val accepted: Boolean get() = TODO("consent")
    val timestamp: Int get() = TODO("consent")
}
