package pellevan.saykit.internal

class BannerLayoutImpl {
    fun heightPx(): Int = TODO("ads")
}
