package app.talnoto.core.data.cloud

/** Folders first, then names in case-insensitive, numeric-aware order. */
fun CloudFolder.sortedForBrowsing(): CloudFolder =
    copy(
        // Numeric-aware ordering so NVME2 sorts before NVME10.
        entries = entries.sortedWith(compareBy<CloudEntry> { !it.isFolder }.thenComparator { a, b -> naturalCompare(a.name, b.name) }),
    )

/** Compares characters case-insensitively and runs of digits by numeric value. */
private fun naturalCompare(a: String, b: String): Int {
    var i = 0
    var j = 0
    while (i < a.length && j < b.length) {
        if (a[i].isDigit() && b[j].isDigit()) {
            var endI = i
            while (endI < a.length && a[endI].isDigit()) endI++
            var endJ = j
            while (endJ < b.length && b[endJ].isDigit()) endJ++
            val ni = a.substring(i, endI).trimStart('0')
            val nj = b.substring(j, endJ).trimStart('0')
            // With leading zeros stripped, a longer digit run is the larger number, e.g. "10"
            // beats "2". Comparing lengths avoids parsing, so long runs cannot overflow.
            if (ni.length != nj.length) return ni.length - nj.length
            // Runs of equal length compare digit by digit. "007" and "7" are equal here.
            val c = ni.compareTo(nj)
            if (c != 0) return c
            i = endI
            j = endJ
        } else {
            val ca = a[i].lowercaseChar()
            val cb = b[j].lowercaseChar()
            if (ca != cb) return ca.compareTo(cb)
            i++
            j++
        }
    }
    // When one name is a prefix of the other, the one with fewer characters left sorts first.
    return (a.length - i) - (b.length - j)
}
