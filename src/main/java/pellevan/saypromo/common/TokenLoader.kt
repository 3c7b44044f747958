/*
 * Builds the token that describes the app and the device to the ads backend. The suspending load
 * gathers versions, screen size, package name, device and advertising ids, locale and time into a
 * TokenDto, turns it into JSON and encodes that in Base64; AdLoader awaits this form directly. The
 * callback form launches the same work on coroutineScope in the work context and reports either
 * the token or a formatted error message.
 */
package pellevan.saypromo.common

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import pellevan.saypromo.SayPromoTokenCallback
import pellevan.saypromo.manager.JsonManager
import pellevan.saypromo.model.dto.TokenDto
import pellevan.saypromo.util.asFormattedMessage
import pellevan.shared.common.CurrentDateTime
import pellevan.shared.manager.AdvertisingIdManager
import pellevan.shared.manager.Base64Manager
import pellevan.shared.manager.DeviceIdManager
import pellevan.shared.util.ignoreErrorCoroutineContext
import pellevan.shared.util.throwIfCancel

/**
 * The token that tells the ads backend about the app and the device: TokenDto as JSON, in Base64.
 */
internal interface TokenLoader {
    interface Dependencies {
        val context: Context
        val apiVersion: ApiVersion
        val sdkVersion: SdkVersion
        val deviceInfo: DeviceInfo
        val advertisingIdManager: AdvertisingIdManager
        val deviceIdManager: DeviceIdManager
        val currentDateTime: CurrentDateTime
        val jsonManager: JsonManager
        val base64Manager: Base64Manager
        val coroutineScope: CoroutineScope
        val coroutineContexts: CoroutineContexts
    }

    fun load(callback: SayPromoTokenCallback)

    suspend fun load(): String
}

internal fun TokenLoader(dependencies: TokenLoader.Dependencies): TokenLoader =
    object : TokenLoader, TokenLoader.Dependencies by dependencies {
        override fun load(callback: SayPromoTokenCallback) {
            // The work context is the io one, so both callbacks run off the UI thread; callers
            // switch threads themselves if they touch views.
            coroutineScope.launch(coroutineContexts.work + ignoreErrorCoroutineContext) {
                val token = try {
                    load()
                } catch (t: Throwable) {
                    // throwIfCancel runs before onError is called, so a cancellation can leave the
                    // coroutine without being reported as an error.
                    t.throwIfCancel()
                    // return@launch leaves the coroutine here, so a failure never reaches
                    // onSuccess.
                    return@launch callback.onError(t.asFormattedMessage)
                }
                callback.onSuccess(token)
            }
        }

        override suspend fun load(): String {
            // The screen is read once, so height and width come from the same value.
            val screen = deviceInfo.screen
            // A missing device name, locale or time becomes an empty string; the Android version
            // is sent as text.
            val token = TokenDto(
                apiVersion = apiVersion.value,
                sdkVersion = sdkVersion.value,
                height = screen.height,
                width = screen.width,
                bundle = context.packageName,
                deviceName = deviceInfo.name.orEmpty(),
                deviceOs = deviceInfo.androidVersion.toString(),
                idfa = advertisingIdManager.getOrLoad(),
                idfv = deviceIdManager.value,
                locale = deviceInfo.locale.orEmpty(),
                os = deviceInfo.os,
                time = currentDateTime.getValueWithTimezone().orEmpty(),
            )
            // The Base64 text is what UrlManager.getAdUrl puts in the token query parameter.
            return base64Manager.encode(jsonManager.toJson(token))
        }
    }
