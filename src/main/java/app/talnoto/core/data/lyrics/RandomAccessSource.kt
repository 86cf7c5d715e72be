package app.talnoto.core.data.lyrics

/**
 * A random-access view over a byte source of known [size], read through [reader].
 * Lets parsers seek around instead of buffering the whole input.
 */
class RandomAccessSource(val size: Long, private val reader: (offset: Long, length: Int) -> ByteArray) {
    /** Reads up to [length] bytes at [offset]. Returns empty when out of range. */
    fun read(offset: Long, length: Int): ByteArray {
        if (offset < 0 || length <= 0 || offset >= size) return ByteArray(0)
        // The length is clamped to the bytes remaining, so reader is never asked past size. For
        // example, size 100, offset 90 and length 16 reads 10 bytes.
        return reader(offset, minOf(length.toLong(), size - offset).toInt())
    }

    companion object {
        /**
         * Offsets fit in Int because size comes from an array.
         */
        fun of(bytes: ByteArray): RandomAccessSource = RandomAccessSource(bytes.size.toLong()) { off, len ->
            bytes.copyOfRange(off.toInt(), (off + len).toInt())
        }
    }
}
