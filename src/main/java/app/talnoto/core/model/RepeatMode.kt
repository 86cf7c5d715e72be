/*
 * Defines the three repeat modes that a QueueSnapshot stores in its repeat field.
 */
package app.talnoto.core.model

enum class RepeatMode { Off, All, One }
