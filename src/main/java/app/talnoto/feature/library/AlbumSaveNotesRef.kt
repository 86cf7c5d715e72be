/*
 * Bound zero-argument callable: each call runs saveNotes on its receiver, which must be an
 * AlbumViewModel when invoked.
 */
package app.talnoto.feature.library

import kotlin.jvm.internal.FunctionReferenceImpl

/** Reference to [AlbumViewModel.saveNotes]. */
internal class AlbumSaveNotesRef(receiver: Any) : FunctionReferenceImpl(0, receiver, AlbumViewModel::class.java, "saveNotes", "saveNotes()V", 0), Function0<Any?> {
    override fun invoke() = (receiver as AlbumViewModel).saveNotes()
}
