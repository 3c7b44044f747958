package pellevan.saykit.internal

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class InPlayAdState {
    val enabled: Boolean get() = TODO("ads")
    val visible: MutableStateFlow<Boolean> get() = TODO("ads")
    val ads: StateFlow<Collection<*>> get() = TODO("ads")

    fun updateBounds(x: Int, y: Int, width: Int, height: Int): Boolean = TODO("ads")
}
