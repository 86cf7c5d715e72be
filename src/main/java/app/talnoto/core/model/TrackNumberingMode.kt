package app.talnoto.core.model

/**
 * Strategy for assigning track numbers.
 */
enum class TrackNumberingMode { Auto, Tags, Renumber }
