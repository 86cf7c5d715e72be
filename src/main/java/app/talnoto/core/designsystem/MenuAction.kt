package app.talnoto.core.designsystem

/** UI-Modell einer Aktion im TalnoTo-ActionSheet. */
data class MenuAction(
    val label: String,
    val onClick: () -> Unit,
    /** true = destruktive Aktion (z. B. „Entfernen"). */
    val destructive: Boolean = false,
)
