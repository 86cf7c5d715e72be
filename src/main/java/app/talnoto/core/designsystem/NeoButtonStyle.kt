/*
 * Names three visual variants a button can take.
 */
package app.talnoto.core.designsystem

enum class NeoButtonStyle { Primary, Secondary, Tinted }
