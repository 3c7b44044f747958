package pellevan.saypromo.common

import java.io.File
import java.util.zip.ZipInputStream
import okio.BufferedSource

/**
 * Writes the files of a zip into targetDir, each under the name mapName gives it; an entry it maps
 * to null is skipped.
 */
internal class ZipExtractor {
    fun extract(source: BufferedSource, targetDir: File, mapName: (String) -> String?) {
        val zip = ZipInputStream(source.inputStream())
        while (true) {
            val entry = zip.nextEntry ?: return
            val name = mapName(entry.name)
            if (entry.isDirectory || name == null) continue
            val file = File(targetDir, name)
            file.parentFile?.mkdirs()
            file.outputStream().use { zip.copyTo(it) }
        }
    }
}
