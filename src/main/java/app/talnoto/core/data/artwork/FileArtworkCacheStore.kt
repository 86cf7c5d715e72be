/*
 * Keeps each artwork variant as one file under rootDir, named by a hash of its key, and uses the
 * file's modification time as its last-use stamp. Reads refresh the stamp and writes create it, so
 * enforceBudget deletes the least recently read or written files first.
 */
package app.talnoto.core.data.artwork

import java.io.File
import java.security.MessageDigest

/**
 * Filesystem [ArtworkCacheStore] under [rootDir].
 * Variant key -> `<root>/<provider>/<kind>/<sha1>.<ext>`; LRU by lastModified
 * (set to now on every read).
 */
class FileArtworkCacheStore(
    private val rootDir: String,
) : ArtworkCacheStore {
    override fun cachedPath(provider: String, kind: String, remotePath: String, sizeBucket: String): String? {
        val file = fileFor(provider, kind, remotePath, sizeBucket)
        // A miss returns null and changes nothing on disk; only hits refresh the stamp.
        if (!file.isFile) return null
        file.setLastModified(System.currentTimeMillis())
        return file.absolutePath
    }

    override fun store(provider: String, kind: String, remotePath: String, sizeBucket: String, bytes: ByteArray): String {
        val file = fileFor(provider, kind, remotePath, sizeBucket)
        file.parentFile?.mkdirs()
        file.writeBytes(bytes)
        return file.absolutePath
    }

    override fun enforceBudget(maxBytes: Long) {
        val root = File(rootDir)
        if (!root.isDirectory) return
        val files = root.walkTopDown().filter { it.isFile }.sortedBy { it.lastModified() }.toList()
        var total = files.sumOf { it.length() }
        for (file in files) {
            // Example: 250 MB in three 100/100/50 MB files with a 200 MB budget deletes only the
            // oldest file, since the total drops to 150.
            if (total <= maxBytes) break
            total -= file.length()
            file.delete()
        }
    }

    override fun totalBytes(): Long {
        val root = File(rootDir)
        if (!root.isDirectory) return 0L
        return root.walkTopDown().filter { it.isFile }.sumOf { it.length() }
    }

    override fun clearAll() {
        File(rootDir).deleteRecursively()
    }

    private fun fileFor(provider: String, kind: String, remotePath: String, sizeBucket: String): File {
        val key = "$provider|$kind|$remotePath|$sizeBucket"
        val sha1 = MessageDigest.getInstance("SHA-1").digest(key.toByteArray()).joinToString("") { "%02x".format(it) }
        // All four key parts feed the hash, so each size bucket gets its own file. "a/b.png" keeps
        // png; "poster", "x." or an extension longer than four characters falls back to jpg.
        val ext = remotePath.substringAfterLast('.', "jpg").takeIf { it.length in 1..4 } ?: "jpg"
        return File(rootDir, "$provider/${kind.lowercase()}/$sha1.$ext")
    }

    companion object {
        /**
         * 200 MiB, that is 209,715,200 bytes.
         */
        const val DEFAULT_MAX_BYTES: Long = 200L * 1024 * 1024
    }
}
