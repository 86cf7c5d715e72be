/*
 * Bound one-argument callable: each call passes its notes string to onNotesChange on the receiver,
 * which must be an AlbumViewModel.
 */
package app.talnoto.feature.library

import kotlin.jvm.internal.FunctionReferenceImpl

/** Reference to [AlbumViewModel.onNotesChange]. */
internal class AlbumNotesChangeRef(receiver: Any) : FunctionReferenceImpl(1, receiver, AlbumViewModel::class.java, "onNotesChange", "onNotesChange(Ljava/lang/String;)V", 0), Function1<String, Any?> {
    override fun invoke(notes: String) = (receiver as AlbumViewModel).onNotesChange(notes)
}
