package app.talnoto.core.scanner.video

import app.talnoto.core.model.VideoKind

/** Stored as an Int (`VideoEntity.kind`). */
fun VideoKind.toDb(): Int = ordinal
