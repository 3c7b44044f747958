package pellevan.example

import pellevan.bridge.unity.SayKitBridgeActivity

/**
 * The game's activity, as a Unity game declares it: SayKit's bridge activity and nothing else.
 */
class ExampleActivity : SayKitBridgeActivity()
