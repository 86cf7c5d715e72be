package app.talnoto.feature.radio

/** The curated genre chips — label to tag. */
val CuratedGenres: List<Pair<String, String>> = listOf(
    "Pop" to "pop",
    "Rock" to "rock",
    "Jazz" to "jazz",
    "Classica" to "classical",
    "Elettronica" to "electronic",
    "Dance" to "dance",
    "News" to "news",
    "Talk" to "talk",
)
