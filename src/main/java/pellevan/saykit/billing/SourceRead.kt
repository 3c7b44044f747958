/*
 * Reads an okio source fully into memory, checking cancellation between reads, and closes the
 * source; readAllString decodes the bytes as UTF-8.
 */
package pellevan.saykit.billing

import kotlin.io.use
import okio.Buffer
import okio.Source
import pellevan.shared.util.checkIsActive

suspend fun readAllBytes(source: Source): ByteArray {
    val sink = Buffer()
    source.use {
        sink.use {
            // cancellation is checked before every chunk is read
            do {
                checkIsActive()
            } while (source.read(sink, 8192L) > 0)
        }
    }
    // Drains the buffer, returning an empty array when the source had no data.
    return sink.readByteArray()
}

suspend fun readAllString(source: Source): String {
    return readAllBytes(source).toString(Charsets.UTF_8)
}
