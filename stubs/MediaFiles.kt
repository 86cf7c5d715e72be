// The media files of the MediaStore stand-in (FakeMediaStore.kt): what it reads from WAV files (the
// header and the RIFF LIST/INFO tags) and from MP4 files (duration, tracks, picture size), and the
// writers of small tagged WAVs and MP4 headers that tests and runners put in its folder.
package app.talnoto.stubs

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.channels.FileChannel

class WavFile(val sampleRate: Int, val channels: Int, val bitsPerSample: Int, val dataBytes: Long, val tags: Map<String, String>) {
    /** Bits per second. */
    val bitrate: Int get() = sampleRate * channels * bitsPerSample
    val durationMs: Long get() = if (bitrate == 0) 0 else dataBytes * 8000 / bitrate
    val year: Int? get() = tags["ICRD"]?.let { Regex("\\d{4}").find(it)?.value?.toInt() }

    companion object {
        fun read(file: File): WavFile? = runCatching {
            val b = map(file).order(ByteOrder.LITTLE_ENDIAN)
            if (b.fourcc(0) != "RIFF" || b.fourcc(8) != "WAVE") return null
            var fmt = -1
            var data = 0L
            val tags = HashMap<String, String>()
            var at = 12
            while (at + 8 <= b.limit()) {
                val size = b.getInt(at + 4)
                when (b.fourcc(at)) {
                    "fmt " -> fmt = at + 8
                    "data" -> data = minOf(size, b.limit() - at - 8).toLong()
                    "LIST" -> if (b.fourcc(at + 8) == "INFO") {
                        var t = at + 12
                        while (t + 8 <= minOf(at + 8 + size, b.limit())) {
                            val n = b.getInt(t + 4)
                            tags[b.fourcc(t)] = ByteArray(n).also { b.get(t + 8, it) }.decodeToString().trimEnd('\u0000')
                            t += 8 + n + (n and 1)
                        }
                    }
                }
                at += 8 + size + (size and 1)
            }
            if (fmt < 0) null else WavFile(b.getInt(fmt + 4), b.getShort(fmt + 2).toInt(), b.getShort(fmt + 14).toInt(), data, tags)
        }.getOrNull()

        /** Writes [durationMs] of silence (8 kHz, mono, 16 bit) with the tags that are given: INAM, IART, IPRD, ITRK, ICRD, IGNR. */
        fun write(
            file: File, title: String? = null, artist: String? = null, album: String? = null, track: Int? = null,
            year: Int? = null, genre: String? = null, durationMs: Long = 1000,
        ): File {
            val tags = listOf("INAM" to title, "IART" to artist, "IPRD" to album, "ITRK" to track?.toString(), "ICRD" to year?.toString(), "IGNR" to genre)
                .mapNotNull { (id, value) -> value?.let { id to (it.toByteArray() + 0).let { v -> if (v.size % 2 == 1) v + 0 else v } } }
            val info = tags.sumOf { 8 + it.second.size }
            val list = if (tags.isEmpty()) 0 else 12 + info
            val data = (8L * durationMs).toInt() * 2
            val b = ByteBuffer.allocate(12 + 24 + list + 8 + data).order(ByteOrder.LITTLE_ENDIAN)
            b.put("RIFF".toByteArray()).putInt(b.capacity() - 8).put("WAVEfmt ".toByteArray()).putInt(16)
                .putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            if (tags.isNotEmpty()) b.put("LIST".toByteArray()).putInt(4 + info).put("INFO".toByteArray())
            for ((id, value) in tags) b.put(id.toByteArray()).putInt(value.size).put(value)
            b.put("data".toByteArray()).putInt(data)
            file.parentFile?.mkdirs()
            file.writeBytes(b.array())
            return file
        }
    }
}

class Mp4Track(val mime: String, val durationUs: Long, val width: Int?, val height: Int?, val channels: Int?, val sampleRate: Int?)

class Mp4File(val durationMs: Long, val tracks: List<Mp4Track>) {
    private class Box(val type: String, val start: Int, val end: Int)

    companion object {
        private val MIMES = mapOf("avc1" to "video/avc", "avc3" to "video/avc", "hvc1" to "video/hevc", "hev1" to "video/hevc", "mp4a" to "audio/mp4a-latm")

        fun read(file: File): Mp4File? = runCatching {
            val b = map(file)
            val moov = boxes(b, 0, b.limit()).firstOrNull { it.type == "moov" } ?: return null
            val tracks = boxes(b, moov.start, moov.end).filter { it.type == "trak" }.mapNotNull { trak ->
                val mdia = b.child(trak, "mdia") ?: return@mapNotNull null
                val handler = b.child(mdia, "hdlr")?.let { b.fourcc(it.start + 8) }
                if (handler != "vide" && handler != "soun") return@mapNotNull null
                // Only the first sample entry in stsd is read, though an ISO base media file may
                // list several; that entry's four-character code chooses the MIME type.
                val entry = b.child(mdia, "minf")?.let { b.child(it, "stbl") }?.let { b.child(it, "stsd") }
                    ?.let { boxes(b, it.start + 8, it.end).firstOrNull() } ?: return@mapNotNull null
                // Only the five sample entries in MIMES get Android's MIME names, and mp4a always
                // gives audio/mp4a-latm without its esds being read. Any other entry becomes the
                // handler's prefix plus its raw code, so an Opus entry gives audio/Opus, where
                // Android's MediaExtractor reports audio/opus.
                val mime = MIMES[entry.type] ?: ((if (handler == "vide") "video/" else "audio/") + entry.type)
                val durationUs = b.child(mdia, "mdhd")?.let { b.duration(it, 1_000_000) } ?: 0
                if (handler == "vide") {
                    Mp4Track(mime, durationUs, b.getShort(entry.start + 24).toInt(), b.getShort(entry.start + 26).toInt(), null, null)
                } else {
                    Mp4Track(mime, durationUs, null, null, b.getShort(entry.start + 16).toInt(), b.getInt(entry.start + 24) ushr 16)
                }
            }
            Mp4File(b.child(moov, "mvhd")?.let { b.duration(it, 1000) } ?: 0, tracks)
        }.getOrNull()

        /** Writes an MP4 header (ftyp and moov, no samples): one H.264 track of [width]x[height] and, unless [audioChannels] is 0, one AAC track. */
        fun write(file: File, durationMs: Long, width: Int = 640, height: Int = 360, audioChannels: Int = 2): File {
            val d = durationMs.toInt()
            val matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)
            fun trak(id: Int, handler: String, tkhdTail: ByteArray, entry: ByteArray) = box(
                "trak",
                box("tkhd", ints(3, 0, 0, id, 0, d, 0, 0, 0, if (handler == "soun") 0x01000000 else 0), matrix, tkhdTail),
                box("mdia", box("mdhd", ints(0, 0, 0, 1000, d, 0)), box("hdlr", ints(0, 0), handler.toByteArray(), ByteArray(13)),
                    box("minf", box("stbl", box("stsd", ints(0, 1), entry)))),
            )
            val video = trak(1, "vide", ints(width shl 16, height shl 16), box("avc1",
                ByteArray(6), shorts(1, 0, 0), ByteArray(12), shorts(width, height), ints(0x480000, 0x480000, 0), shorts(1), ByteArray(32), shorts(0x18, -1)))
            val audio = trak(2, "soun", ints(0, 0), box("mp4a", ByteArray(6), shorts(1), ByteArray(8), shorts(audioChannels, 16, 0, 0), ints(44100 shl 16)))
            val mvhd = box("mvhd", ints(0, 0, 0, 1000, d, 0x10000), shorts(0x100, 0), ints(0, 0), matrix, ByteArray(24), ints(3))
            file.parentFile?.mkdirs()
            file.writeBytes(box("ftyp", "isom".toByteArray(), ints(0x200), "isommp42".toByteArray()) +
                box("moov", mvhd, video, if (audioChannels > 0) audio else ByteArray(0)))
            return file
        }

        private fun boxes(b: ByteBuffer, from: Int, to: Int): List<Box> = buildList {
            var at = from
            while (at + 8 <= to) {
                val size = when (val s = b.getInt(at).toLong() and 0xffffffffL) { 0L -> (to - at).toLong(); 1L -> b.getLong(at + 8); else -> s }
                val header = if (b.getInt(at) == 1) 16 else 8
                add(Box(b.fourcc(at + 4), at + header, minOf(at + size, to.toLong()).toInt()))
                at += size.toInt().coerceAtLeast(8)
            }
        }

        private fun ByteBuffer.child(parent: Box, type: String) = boxes(this, parent.start, parent.end).firstOrNull { it.type == type }

        /** The duration of an mvhd or mdhd box (versions 0 and 1) in [unitsPerSecond]. */
        private fun ByteBuffer.duration(box: Box, unitsPerSecond: Long): Long {
            val v1 = get(box.start).toInt() == 1
            val scale = getInt(box.start + if (v1) 20 else 12).toLong()
            val value = if (v1) getLong(box.start + 24) else getInt(box.start + 16).toLong() and 0xffffffffL
            return if (scale == 0L) 0 else value * unitsPerSecond / scale
        }

        private fun box(type: String, vararg body: ByteArray): ByteArray {
            val size = 8 + body.sumOf { it.size }
            return ByteBuffer.allocate(size).putInt(size).put(type.toByteArray()).apply { body.forEach { put(it) } }.array()
        }

        private fun ints(vararg v: Int) = ByteBuffer.allocate(4 * v.size).apply { v.forEach { putInt(it) } }.array()
        private fun shorts(vararg v: Int) = ByteBuffer.allocate(2 * v.size).apply { v.forEach { putShort(it.toShort()) } }.array()
    }
}

private fun map(file: File): ByteBuffer = FileChannel.open(file.toPath()).use { it.map(FileChannel.MapMode.READ_ONLY, 0, it.size()) }

private fun ByteBuffer.fourcc(at: Int): String = String(ByteArray(4) { get(at + it) }, Charsets.ISO_8859_1)
