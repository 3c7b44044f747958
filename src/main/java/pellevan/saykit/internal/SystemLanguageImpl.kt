package pellevan.saykit.internal

class SystemLanguageImpl {
    fun current(): Language = TODO("consent")
}
