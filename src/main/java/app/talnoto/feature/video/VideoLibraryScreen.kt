/*
 * Renders the local video library as a Compose screen that follows the view model's UI state and
 * picks one outcome in order: a permission prompt, nothing while loading, an empty-library
 * message, or a tabbed body. A saveable tab index chooses which of three state lists is shown:
 * movies as a poster grid, series as rows built by SeriesRow, and the rest as generic video rows.
 * Each list has its own empty message, and taps pass only a video id or series key to the host's
 * callbacks, so navigation is handled outside this screen.
 */
package app.talnoto.feature.video

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import app.talnoto.core.designsystem.ArtworkImage
import app.talnoto.core.designsystem.EmptyState
import app.talnoto.core.designsystem.NeoIcon
import app.talnoto.core.designsystem.TalnoToIcons
import app.talnoto.core.designsystem.TalnoToType
import app.talnoto.core.designsystem.NeoTabs
import app.talnoto.core.designsystem.ScreenTitle
import app.talnoto.core.designsystem.VideoPosterCard
import app.talnoto.core.designsystem.VideoRow
import app.talnoto.core.model.Series

/**
 * Локальные видео, распределённые по трём секциям переключателя под заголовком: фильмы, сериалы и
 * остальное:
 *  - **Фильмы** — адаптивная сетка обложек [VideoPosterCard]; тап → [onOpenVideo].
 *  - **Сериалы** — построчный список [SeriesRow]; тап по строке → [onOpenSeries].
 *  - **Остальное** — строки [VideoRow]; тап → [onOpenVideo].
 *
 * Пустое/пермишн-состояния покрывают все секции. Слот [sectionSwitch] хоста рисуется сразу под
 * заголовком, над полосой вкладок.
 */
@Composable
fun VideoLibraryScreen(
    viewModel: VideoLibraryViewModel,
    hasVideoPermission: Boolean,
    onRequestVideoPermission: () -> Unit,
    onOpenVideo: (String) -> Unit,
    onOpenSeries: (String) -> Unit,
    modifier: Modifier = Modifier,
    sectionSwitch: @Composable () -> Unit = {},
) {
    // The flow is collected only while the lifecycle is at least STARTED, so a screen in the
    // background stops reading updates.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Выбранная секция переживает поворот экрана и пересоздание процесса.
    var section by rememberSaveable { mutableIntStateOf(0) }
    // Labels are resolved again on every recomposition, and their order must match the indices
    // handled by the when over section below: 0 for movies, 1 for series, anything else for the
    // rest.
    val sectionLabels = listOf(
        stringResource(R.string.video_tab_movies),
        stringResource(R.string.video_tab_series),
        stringResource(R.string.video_tab_other),
    )
    // statusBarsPadding keeps the title clear of the system status bar.
    Column(modifier = modifier.fillMaxSize().statusBarsPadding()) {
        ScreenTitle(stringResource(R.string.video_library_title))
        // The host slot is drawn before any branch, so it stays visible in the permission, loading
        // and empty states as well.
        sectionSwitch()

        // Branch order matters: permission is checked first, so a denied permission hides loading
        // and empty states, and loading comes before the total check, so a zero total during a
        // load never shows the empty-library message.
        when {
            // Без разрешения медиа лучше предложить его, чем «пустая библиотека».
            !hasVideoPermission -> EmptyState(
                icon = TalnoToIcons.video,
                title = stringResource(R.string.video_permission_title),
                message = stringResource(R.string.video_permission_message),
                actionLabel = stringResource(R.string.video_permission_action),
                onAction = onRequestVideoPermission,
            )
            // While loading, nothing is drawn under the title and switcher; there is no progress
            // indicator.
            state.isLoading -> Unit
            // total decides only the whole-library empty state; with 3 movies and no series,
            // selecting tab 1 reaches the per-section no-series message instead.
            state.total == 0 -> EmptyState(
                icon = TalnoToIcons.video,
                title = stringResource(R.string.video_empty_title),
                message = stringResource(R.string.video_empty_message),
            )
            else -> {
                // Порядок вкладок — стабильный индекс секции (0..2), который хранится в [section].
                NeoTabs(
                    tabs = sectionLabels,
                    selected = section,
                    onSelect = { section = it },
                )
                // A Box with only a height acts as an 8dp spacer between the tabs and the section
                // content.
                Box(Modifier.height(8.dp))
                // Any index other than 0 or 1 falls into the last branch, so an unexpected saved
                // value still renders the remaining-videos section.
                when (section) {
                    0 -> if (state.movies.isEmpty()) {
                        EmptyState(
                            icon = TalnoToIcons.video,
                            title = stringResource(R.string.video_no_movies_title),
                            message = stringResource(R.string.video_no_movies_message),
                        )
                    } else {
                        // Adaptive fits as many columns of at least 150dp as the width allows: on
                        // a 400dp screen, 360dp remain after the 20dp side paddings, which holds
                        // two columns plus the 16dp gap but not three, which would need 482dp.
                        LazyVerticalGrid(
                            columns = GridCells.Adaptive(150.dp),
                            modifier = Modifier.testTag("movies-grid"),
                            contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 12.dp, bottom = 24.dp),
                            verticalArrangement = Arrangement.spacedBy(20.dp),
                            horizontalArrangement = Arrangement.spacedBy(16.dp),
                        ) {
                            // Keying by id keeps each card's identity and scroll position stable
                            // when the list changes; Compose rejects duplicate keys, so ids must
                            // be unique within movies.
                            items(state.movies, key = { it.id }) { video ->
                                VideoPosterCard(video, onClick = { onOpenVideo(video.id) })
                            }
                        }
                    }
                    1 -> if (state.series.isEmpty()) {
                        EmptyState(
                            icon = TalnoToIcons.video,
                            title = stringResource(R.string.video_no_series_title),
                            message = stringResource(R.string.video_no_series_message),
                        )
                    } else {
                        LazyColumn(
                            modifier = Modifier.testTag("series-list"),
                            contentPadding = PaddingValues(bottom = 24.dp),
                        ) {
                            // Rows are keyed by the same series key that is passed to
                            // onOpenSeries, and that key must be unique within the list.
                            items(state.series, key = { it.key }) { series ->
                                SeriesRow(series = series, onClick = { onOpenSeries(series.key) })
                            }
                        }
                    }
                    else -> if (state.others.isEmpty()) {
                        EmptyState(
                            icon = TalnoToIcons.video,
                            title = stringResource(R.string.video_no_other_title),
                            message = stringResource(R.string.video_no_other_message),
                        )
                    } else {
                        LazyColumn(
                            modifier = Modifier.testTag("other-list"),
                            contentPadding = PaddingValues(bottom = 24.dp),
                        ) {
                            // Keyed by video id like the movie grid, so duplicate ids within
                            // others are not allowed either.
                            items(state.others, key = { it.id }) { video ->
                                VideoRow(video = video, onClick = { onOpenVideo(video.id) })
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Одна строка сериала в списке библиотеки: artwork, название, «N сезонов · M эпизодов» и, если
 * что-то уже просмотрено, строка прогресса по эпизодам (`tech`). Тап вызывает [onClick].
 */
@Composable
internal fun SeriesRow(series: Series, onClick: () -> Unit) {
    // clickable comes before padding, so the padded margins are part of the tap target, and
    // defaultMinSize keeps the row at least 56dp tall even when its content is shorter.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .defaultMinSize(minHeight = 56.dp)
            .padding(horizontal = 20.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // At 96dp wide and a 16:9 ratio, the artwork is 54dp tall, which fits inside the 56dp
        // minimum row height.
        ArtworkImage(
            series.artwork,
            Modifier
                .width(96.dp)
                .aspectRatio(16f / 9f),
            10.dp,
        )
        // weight(1f) gives the text column whatever width the artwork and chevron leave, so a long
        // title is cut off with an ellipsis instead of pushing the chevron off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(series.title, overflow = TextOverflow.Ellipsis, maxLines = 1, style = TalnoToType.rowTitle)
            // «2 сезона · 16 серий» — множественное число; строка прогресса добавляется, только когда
            // в сериале есть хоть одно просмотренное.
            val seasons = pluralStringResource(R.plurals.video_seasons, series.seasonCount, series.seasonCount)
            val episodes = pluralStringResource(R.plurals.video_episodes, series.episodeCount, series.episodeCount)
            // The combined line is limited to one row and does not ellipsize, so very long
            // localized counts are clipped.
            Text(
                text = stringResource(R.string.video_two_parts, seasons, episodes),
                style = TalnoToType.support,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
            )
            if (series.watchedCount > 0) {
                // The plural form is chosen by watchedCount alone, while both numbers fill the
                // format; with 3 of 10 watched, the form for 3 is used and it receives 3 and 10.
                Text(
                    text = pluralStringResource(
                        R.plurals.video_watched_of,
                        series.watchedCount,
                        series.watchedCount,
                        series.episodeCount,
                    ),
                    style = TalnoToType.tech,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // Chevron — переход внутрь, к списку эпизодов.
        NeoIcon(TalnoToIcons.chevronRight, contentDescription = null, modifier = Modifier.size(20.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
