package app.talnoto.core.model

/**
 * Valutazione brano a stelle, in passi da mezza stella.
 *
 * Rappresentata dal valore di storage: [halfStars] = stelle × 2 (1 = ½★ …
 * 10 = 5★). Value class: costo zero a runtime, un `Rating` *è* il suo Int. Il `0`
 * (non valutato) resta fuori dal tipo: nel modello e nella UI l'assenza è un
 * `Rating?` nullo — un `Rating` valido è sempre in intervallo, per costruzione.
 */
@JvmInline
value class Rating private constructor(val halfStars: Int) {
    /** Valore in stelle per la UI (5 → 2.5f, 1 → 0.5f). */
    val stars: Float get() = halfStars / 2f

    /** Valore di storage (1..10). */
    val value: Int get() = halfStars

    /**
     * Runs on every construction, so no Rating outside 1..10 can exist; a bad value throws
     * IllegalArgumentException instead of being clamped.
     */
    init {
        require(halfStars in MIN_HALF_STARS..MAX_HALF_STARS) {
            "halfStars fuori intervallo: $halfStars"
        }
    }

    companion object {
        /** Intervallo di storage consentito, in mezze stelle (½★ … 5★). */
        const val MIN_HALF_STARS = 1
        /**
         * 10 means five stars; 0 stays outside this range, so unrated is a null Rating.
         */
        const val MAX_HALF_STARS = 10

        /**
         * Valore da storage (0 = non valutato, 1..10 = mezze stelle) → `Rating`;
         * `null` per il "non valutato" e per qualunque valore fuori range.
         */
        fun fromStored(value: Int): Rating? =
            if (value in MIN_HALF_STARS..MAX_HALF_STARS) Rating(value) else null

        /** Stelle intere (1..5) → `Rating`. */
        fun ofStars(stars: Int): Rating {
            require(stars in 1..5) { "stelle fuori intervallo: $stars" }
            // Whole stars always give even storage values, e.g. 3 stars become 6; half steps come
            // only through fromStored.
            return Rating(stars * 2)
        }
    }
}

/** Valore di storage del rating; `0` = non valutato. */
fun Rating?.toStored(): Int = this?.halfStars ?: 0

/**
 * Stelle → testo leggibile: un intero quando la valutazione è piena
 * (4 → `"2"`), altrimenti con mezzo-passo esplicito (7 → `"3.5"`).
 */
fun Rating.starsText(): String = if (halfStars % 2 == 0) (halfStars / 2).toString() else "${halfStars / 2}.5"
