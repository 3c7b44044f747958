/*
 * Attribution progress states, each carrying a lowercase text form in text.
 */
package pellevan.saykit

enum class SayKitAttributionStatus(val text: String) {
    Ready("ready"),
    InProgress("in_progress"),
}
