package app.talnoto.core.data.license

private const val DAY_MS = 24 * 60 * 60 * 1000L

/**
 * Ключ есть — разблокировано, иначе пробный период от первого запуска.
 * Перевод часов назад статус НЕ меняет: берётся максимум из nowMs и lastSeenMs.
 */
internal fun licenseStateOf(stored: StoredLicense, nowMs: Long, trialDays: Int): LicenseState {
    if (!stored.key.isNullOrBlank()) return LicenseState.Unlocked
    // Without a start time the trial reports its full length counted from now.
    val first = stored.firstLaunchMs ?: return LicenseState.Trial(trialDays, nowMs + trialDays * DAY_MS)
    val trialEnd = first + trialDays * DAY_MS
    val effectiveNow = maxOf(nowMs, stored.lastSeenMs)
    if (effectiveNow >= trialEnd) return LicenseState.Expired
    // остаток в днях с округлением вверх (остался 1 час — это уже 1 день)
    val daysLeft = ((trialEnd - effectiveNow + DAY_MS - 1) / DAY_MS).toInt().coerceIn(1, trialDays)
    // daysLeft: 1 hour before trialEnd gives 1; exactly 14 days before gives 14.
    return LicenseState.Trial(daysLeft, trialEnd)
}
