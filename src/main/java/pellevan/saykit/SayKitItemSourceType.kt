package pellevan.saykit

enum class SayKitItemSourceType(val code: Int)
