/*
 * Converts the ads backend's JSON through the shared JsonManager: ad responses into AdResponseDto
 * and tokens into JSON text.
 */
package pellevan.saypromo.manager

import pellevan.saypromo.SayPromoThrowable
import pellevan.saypromo.model.dto.AdResponseDto
import pellevan.saypromo.model.dto.TokenDto

/**
 * The JSON of the ads backend: its ad responses and the device's token.
 */
internal interface JsonManager {
    interface Dependencies {
        val sharedJsonManager: pellevan.shared.manager.JsonManager
    }

    fun toAdResponse(json: String): AdResponseDto

    fun toJson(token: TokenDto): String
}

internal fun JsonManager(dependencies: JsonManager.Dependencies): JsonManager =
    object : JsonManager, JsonManager.Dependencies by dependencies {
        override fun toAdResponse(json: String): AdResponseDto = try {
            sharedJsonManager.fromJson(json, AdResponseDto::class.java)
        } catch (e: RuntimeException) {
            throw SayPromoThrowable.Parse("Bad ad response: $json", e)
        }

        override fun toJson(token: TokenDto): String = sharedJsonManager.toJson(token)
    }
