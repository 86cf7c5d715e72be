package app.talnoto.core.designsystem

/**
 * UI-facing text: a string resource id with format args, a plural resource, or a raw string.
 * It is resolved through [resolve] or [asString]. Arg elements may themselves be a [UiText],
 * resolved recursively.
 */
sealed interface UiText {
    data class Res(val id: Int, val args: List<Any> = emptyList()) : UiText

    /**
     * Args default to just count. Custom args replace it, so include count again if the text
     * formats it.
     */
    data class Plural(val id: Int, val count: Int, val args: List<Any> = listOf(count)) : UiText

    data class Raw(val value: String) : UiText
}
