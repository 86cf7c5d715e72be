package app.talnoto.core.data.license

/** Ответ полки о ключе */
sealed interface KeyCheck {
    /** Ключ известен: uses — сколько устройств уже привязано */
    data class Valid(val uses: Int, val revoked: Boolean) : KeyCheck

    /** Ключ не существует на полке (подделка/опечатка) */
    data object Unknown : KeyCheck

    /** Полка недоступна — ничего не меняем */
    data object Unavailable : KeyCheck
}
