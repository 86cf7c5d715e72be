/*
 * Five color presets, kept as plain enum constants without extra data.
 */
package app.talnoto.core.model

enum class TalnoToColorPreset {
    Oled,
    Amber,
    Crimson,
    Electric,
    Purple,
}
