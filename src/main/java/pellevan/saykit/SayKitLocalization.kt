/*
 * A key's text as Default or Translated, or NotFound carrying only the key.
 */
package pellevan.saykit

sealed class SayKitLocalization {
    data class Default(val key: String, val text: String) : SayKitLocalization()
    data class Translated(val key: String, val text: String) : SayKitLocalization()
    data class NotFound(val key: String) : SayKitLocalization()
}
