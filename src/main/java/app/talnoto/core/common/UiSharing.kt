package app.talnoto.core.common

import kotlinx.coroutines.flow.SharingStarted

/**
 * Shared sharing policy for presenter/ViewModel `StateFlow`s.
 *
 * `WhileSubscribed(5_000)` avoids rebuilding the upstream on a config change, while letting it stop
 * a few seconds after the last collector goes away.
 */
val uiSharing: SharingStarted = SharingStarted.WhileSubscribed(5_000)
