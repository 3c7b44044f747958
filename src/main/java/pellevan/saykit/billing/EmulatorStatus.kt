/*
 * Holds whether the device was judged an emulator, with an optional reason.
 */
package pellevan.saykit.billing

data class EmulatorStatus(
    val isEmulator: Boolean,
    val reason: String?
) {
    override fun toString(): String = "Status(isEmulator=$isEmulator, reason=$reason)"
}
