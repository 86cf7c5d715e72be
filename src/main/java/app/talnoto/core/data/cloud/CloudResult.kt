/*
 * Carries a cloud call's outcome: a value, or an error with optional detail.
 */
package app.talnoto.core.data.cloud

sealed interface CloudResult<out T> {
  data class Ok<T>(val value: T) : CloudResult<T>

  /**
   * Typed as Nothing so, through out T, one Err fits any CloudResult.
   */
  data class Err(val error: CloudError, val detail: String? = null) : CloudResult<Nothing>
}
