/*
 * Shows a genre's tracks as rows in a lazy list, one per index. The typed invoke reads the track
 * from items, caches two click lambdas in the composer and passes them to TrackRow. Playing calls
 * viewModel.play with the row's index, and the menu action writes the track into the menuTrack
 * state.
 */
package app.talnoto.feature.library;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableState;

import app.talnoto.core.designsystem.ComponentsKt;
import app.talnoto.core.model.Track;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function4;

/**
 * Item content of the genre's track list: one track row per track, playing from its index.
 */
public final class GenreTrackItemContent implements Function4 {
    final List items;
    final GenreViewModel viewModel;
    final MutableState menuTrack;

    @Override
    public Object invoke(Object scope, Object index, Object composer, Object changed) {
        // Unboxing and casts throw ClassCastException on wrong argument types.
        invoke((LazyItemScope) scope, ((Number) index).intValue(), (Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(LazyItemScope scope, int index, Composer composer, int changed) {
        ComposerKt.sourceInformation(composer, "CN(it)214@10668L26:LazyDsl.kt#428nma");
        // Change bits for the scope and the index
        int dirty;
        // Unset scope bits get 4 or 2 and unset index bits get 32 or 16, depending on what the
        // composer reports.
        if ((changed & 6) == 0) {
            dirty = changed | (composer.changed(scope) ? 4 : 2);
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composer.changed(index) ? 32 : 16;
        }
        // When dirty & 0x93 equals 146 (scope same, index same, 0x80 set, bit 1 clear), the first
        // argument is false and the row can be skipped.
        if (composer.shouldExecute((dirty & 0x93) != 146, dirty & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(2039820996, dirty, -1,
                        "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)");
            }
            // Throws IndexOutOfBoundsException when index is outside items.
            Track track = (Track) items.get(index);
            composer.startReplaceGroup(606177132);
            ComposerKt.sourceInformation(composer,
                    "CN(i,t)*364@22296L21,364@22328L17,364@22274L72:DetailScreens.kt#r7mv3j");
            ComposerKt.sourceInformationMarkerStart(composer, -2058655228, "CC(remember):DetailScreens.kt#9igjgp");
            // The index counts as changed when its bits are 32. When they are 16 and 0x40 is
            // clear, it counts as unchanged without asking the composer; for example, dirty bits
            // 0x10 give 0x10 ^ 0x30 = 32, which is not above 32.
            boolean playInvalid = composer.changedInstance(viewModel)
                    | (((dirty & 0x70) ^ 0x30) > 32 && composer.changed(index) || (dirty & 0x30) == 32);
            Object rememberedPlay = composer.rememberedValue();
            if (playInvalid || rememberedPlay == Composer.Companion.getEmpty()) {
                rememberedPlay = new GenrePlayAction(viewModel, index);
                composer.updateRememberedValue(rememberedPlay);
            }
            Function0 onPlay = (Function0) rememberedPlay;
            ComposerKt.sourceInformationMarkerEnd(composer);
            ComposerKt.sourceInformationMarkerStart(composer, -2058654208, "CC(remember):DetailScreens.kt#9igjgp");
            // The menu lambda depends only on the track instance; otherwise the stored
            // GenreMenuAction is reused.
            boolean menuInvalid = composer.changedInstance(track);
            Object rememberedMenu = composer.rememberedValue();
            if (menuInvalid || rememberedMenu == Composer.Companion.getEmpty()) {
                rememberedMenu = new GenreMenuAction(track, menuTrack);
                composer.updateRememberedValue(rememberedMenu);
            }
            Function0 onMenu = (Function0) rememberedMenu;
            ComposerKt.sourceInformationMarkerEnd(composer);
            ComponentsKt.TrackRow(track, onPlay, null, false, onMenu, false, null, null, null, composer, 0, 492);
            composer.endReplaceGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
            return;
        }
        composer.skipToGroupEnd();
    }

    public GenreTrackItemContent(List items, GenreViewModel viewModel,
            MutableState menuTrack) {
        this.items = items;
        this.viewModel = viewModel;
        this.menuTrack = menuTrack;
    }
}
