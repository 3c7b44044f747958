package pellevan.saykit.internal

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The Facebook SDK's state in SayKit: enabled once the Adjust gateway has started the SDK.
 */
class FacebookImpl {
    val enabled = MutableStateFlow(false)
}
