/*
 * Decompresses gzip bytes fully into memory with Okio, wrapping the input array as a source under
 * a gzip layer and a buffer.
 */
package pellevan.saypromo.common

import okio.BufferedSource
import okio.buffer
import okio.gzip
import okio.source

internal class GzipDecompressorImpl : GzipDecompressor {
    private fun decompressBufferedSource(bytes: ByteArray): BufferedSource {
        return bytes
            .inputStream()
            .source()
            .gzip()
            .buffer()
    }

    override fun decompressBytes(bytes: ByteArray): ByteArray {
        // use closes the source chain even if readByteArray throws, for example on corrupt gzip
        // data.
        return decompressBufferedSource(bytes).use { source -> source.readByteArray() }
    }
}
