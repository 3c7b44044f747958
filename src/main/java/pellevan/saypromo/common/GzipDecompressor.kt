/*
 * Declares gzip decompression of a byte array, implemented by GzipDecompressorImpl.
 */
package pellevan.saypromo.common

internal interface GzipDecompressor {
    fun decompressBytes(bytes: ByteArray): ByteArray
}

internal fun GzipDecompressor(): GzipDecompressor = GzipDecompressorImpl()
