/*
 * Converts an ad response DTO into the AdData model, asking filesManager for a local creative file
 * and parsing the URLs it carries. The creative resource URL and the template URL are required: if
 * either fails to parse, SayPromoThrowable.Parse is thrown and the mapping stops. Tracking URLs
 * are optional and become null when they fail to parse. The factory returns an anonymous object
 * that delegates Dependencies to the given instance, so filesManager reads as a member. map is
 * suspend because the creative file lookup is.
 */
package pellevan.saypromo.common

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

import pellevan.saypromo.SayPromoThrowable
import pellevan.saypromo.manager.FilesManager
import pellevan.saypromo.model.data.AdData
import pellevan.saypromo.model.data.CreativeData
import pellevan.saypromo.model.data.TemplateData
import pellevan.saypromo.model.dto.AdResponseDto
import pellevan.saypromo.model.dto.ResourceDto

internal interface AdResponseMapper {
    interface Dependencies {
        val filesManager: FilesManager
    }

    suspend fun map(dto: AdResponseDto, adRequestUid: String): AdData
}

/**
 * Kotlin delegation "by dependencies" forwards filesManager to the passed instance, so the mapper
 * keeps no state of its own.
 */
internal fun AdResponseMapper(
    dependencies: AdResponseMapper.Dependencies
): AdResponseMapper {
    return object : AdResponseMapper, AdResponseMapper.Dependencies by dependencies {
        /**
         * The creative file is requested by adRequestUid, not by the resource URL, while size and
         * URL come from the resource DTO.
         */
        private suspend fun mapCreative(
            dto: ResourceDto,
            adRequestUid: String
        ): CreativeData {
            return CreativeData(
                file = filesManager.getCreativeFile(adRequestUid),
                size = dto.size,
                adRequestUid,
                resourceUrl = dto.url.toHttpUrlSafe()
            )
        }

        private fun mapTemplate(dto: AdResponseDto): TemplateData {
            return TemplateData(
                templateId = dto.templateId,
                templateUrl = dto.templateUrl.toHttpUrlSafe(),
                size = dto.templateSize
            )
        }

        private fun String.toHttpUrlSafe(): HttpUrl {
            return runCatching<HttpUrl> {
                this.toHttpUrl()
            }.getOrElse { throwable ->
                throw SayPromoThrowable.Parse("Failed to parse url: $this", throwable)
            }
        }

        /**
         * Kotlin evaluates arguments left to right, so the creative file lookup in mapCreative
         * runs before mapTemplate can throw on a bad template URL.
         */
        override suspend fun map(dto: AdResponseDto, adRequestUid: String): AdData {
            return AdData(
                requestId = dto.requestId,
                creativeId = dto.creativeId,
                creativeData = mapCreative(dto = dto.resource, adRequestUid = adRequestUid),
                creativeSettings = dto.creativeSettings,
                templateData = mapTemplate(dto = dto),
                templateSettings = dto.templateSettings,
                cleanCache = dto.cleanCache,
                trackLoadHttpUrl = dto.trackLoadUrl.toHttpUrlOrNull(),
                trackImpressionHttpUrl = dto.trackImpressionUrl.toHttpUrlOrNull(),
                trackClickHttpUrl = dto.trackClickUrl.toHttpUrlOrNull(),
                trackCloseHttpUrl = dto.trackCloseUrl.toHttpUrlOrNull(),
                trackErrorHttpUrl = dto.trackErrorUrl.toHttpUrlOrNull(),
                trackEventHttpUrl = dto.trackEventUrl.toHttpUrlOrNull(),
            )
        }
    }
}
