/*
 * Opens SayKit's mediation debugger through a suspending top-level call.
 */
package pellevan.bridge.unity

import pellevan.saykit.SayKit

@Suppress("unused")
suspend fun showMediationDebugger() {
    SayKit.Debug.showMediationDebugger()
}
