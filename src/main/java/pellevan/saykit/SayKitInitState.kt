package pellevan.saykit

/**
 * The steps of init in the order they run. number and progress are what the game sees through
 * the init-state callback.
 */
enum class SayKitInitState(val number: Int, val progress: Float) {
    NotStarted(0, 0f),
    RemoteConfig(1, 0.3f),
    Services(2, 0.6f),
    Done(3, 1f),
}
