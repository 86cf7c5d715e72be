package app.talnoto.feature.settings

import app.talnoto.core.designsystem.UiText

/** תיאור ידידותי של מצב הספרייה: כותרת + שורות משנה. */
data class LibraryStatus(val headline: UiText, val detail: List<UiText>)
