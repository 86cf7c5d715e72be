/*
 * Shows a genre's albums as cards in a lazy list, one per index. The boxed invoke forwards to the
 * typed one. The typed invoke computes change bits, fetches the album from items and renders an
 * AlbumCard. Clicking the card runs a cached GenreAlbumOpenAction, which passes the album's id to
 * onOpenAlbum.
 */
package app.talnoto.feature.library;

import androidx.compose.foundation.lazy.LazyItemScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import app.talnoto.core.designsystem.ComponentsKt;
import app.talnoto.core.model.Album;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

/**
 * Item content of the genre's album list: one album card per album.
 */
public final class GenreAlbumItemContent implements Function4 {
    final List items;
    final Function1 onOpenAlbum;

    @Override
    public Object invoke(Object scope, Object index, Object composer, Object changed) {
        // Casts and unboxes the four arguments, so wrong types throw ClassCastException.
        invoke((LazyItemScope) scope, ((Number) index).intValue(), (Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(LazyItemScope scope, int index, Composer composer, int changed) {
        ComposerKt.sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma");
        // Change bits for the scope and the index
        int dirty;
        // Scope bits (2 same, 4 changed) and index bits (16 same, 32 changed) are filled in only
        // when the caller's changed left them unset.
        if ((changed & 6) == 0) {
            dirty = (composer.changed(scope) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composer.changed(index) ? 32 : 16;
        }
        // With scope 2, index 16 and 0x80 set in changed, dirty & 0x93 is 146, so the first
        // argument turns false and skipToGroupEnd can keep the old card.
        if (composer.shouldExecute((dirty & 0x93) != 146, dirty & 1)) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(802480018, dirty, -1,
                        "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)");
            }
            // index must be a valid position in items or get throws.
            Album album = (Album) items.get(index);
            composer.startReplaceGroup(1784490184);
            ComposerKt.sourceInformation(composer, "CN(it)*358@22028L22,358@22004L47:DetailScreens.kt#r7mv3j");
            ComposerKt.sourceInformationMarkerStart(composer, -358077054, "CC(remember):DetailScreens.kt#9igjgp");
            // Both changed checks always run because of |, and a new GenreAlbumOpenAction is
            // stored when either input differs or the slot is empty.
            boolean invalid = composer.changed(onOpenAlbum) | composer.changedInstance(album);
            Object remembered = composer.rememberedValue();
            if (invalid || remembered == Composer.Companion.getEmpty()) {
                remembered = new GenreAlbumOpenAction(onOpenAlbum, album);
                composer.updateRememberedValue(remembered);
            }
            Function0 onClick = (Function0) remembered;
            ComposerKt.sourceInformationMarkerEnd(composer);
            ComponentsKt.AlbumCard_IColEu4(album, onClick, null, null, composer, 0, 12);
            composer.endReplaceGroup();
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
            return;
        }
        composer.skipToGroupEnd();
    }

    public GenreAlbumItemContent(List items, Function1 onOpenAlbum) {
        this.items = items;
        this.onOpenAlbum = onOpenAlbum;
    }
}
