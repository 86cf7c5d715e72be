/*
 * States of track notes across editing and saving.
 */
package app.talnoto.feature.library

enum class NotesStatus { Unchanged, Edited, Saving, Saved, Failed }
