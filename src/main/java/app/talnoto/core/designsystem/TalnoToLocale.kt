/*
 * Fixes the app locale to Italian as used in Italy, whatever the device setting.
 */
package app.talnoto.core.designsystem

import java.util.Locale

object TalnoToLocale {
    val current: Locale = Locale.forLanguageTag("it-IT")
}
