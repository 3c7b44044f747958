/*
 * Gathers device and app fields for a token: versions as Ints, screen size, identifiers and
 * locale, and time as a String.
 */
package pellevan.saypromo.model.dto

class TokenDto(
    val apiVersion: Int,
    val sdkVersion: Int,
    val height: Int,
    val width: Int,
    val bundle: String,
    val deviceName: String,
    val deviceOs: String,
    val idfa: String,
    val idfv: String,
    val locale: String,
    val os: String,
    val time: String,
)
