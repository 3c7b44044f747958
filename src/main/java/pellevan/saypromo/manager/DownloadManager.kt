package pellevan.saypromo.manager

import okhttp3.HttpUrl
import okio.BufferedSource
import pellevan.saypromo.platform.NetworkClient

/**
 * GETs of the ads backend: a call whose answer only counts, a whole body, or a body to stream.
 */
internal interface DownloadManager {
    interface Dependencies {
        val networkClient: NetworkClient
    }

    suspend fun empty(url: HttpUrl)

    suspend fun bytes(url: HttpUrl): ByteArray

    /**
     * The caller closes the source.
     */
    suspend fun source(url: HttpUrl): BufferedSource
}

internal fun DownloadManager(dependencies: DownloadManager.Dependencies): DownloadManager =
    object : DownloadManager, DownloadManager.Dependencies by dependencies {
        override suspend fun empty(url: HttpUrl) = networkClient.load(url).close()

        override suspend fun bytes(url: HttpUrl): ByteArray = networkClient.load(url).use { it.readByteArray() }

        override suspend fun source(url: HttpUrl): BufferedSource = networkClient.load(url)
    }
