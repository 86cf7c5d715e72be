package app.talnoto.core.data.video

/**
 * Решение автоматического сопоставления кандидатов.
 */
sealed interface MatchDecision<out T> {
    /** Выбранный кандидат с оценкой [score]. */
    data class Auto<T>(val candidate: T, val score: Double) : MatchDecision<T>

    /** Неоднозначное совпадение. */
    data object Ambiguous : MatchDecision<Nothing>

    /** Подходящего кандидата нет. */
    data object None : MatchDecision<Nothing>
}
