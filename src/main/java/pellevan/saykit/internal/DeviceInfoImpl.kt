/*
 * Reads the device's maker, model and Android release once, at construction.
 */
package pellevan.saykit.internal

import android.os.Build

class DeviceInfoImpl {
    val model: String = "${Build.MANUFACTURER} ${Build.MODEL}".trim()
    val os: String = "Android ${Build.VERSION.RELEASE}"
}
