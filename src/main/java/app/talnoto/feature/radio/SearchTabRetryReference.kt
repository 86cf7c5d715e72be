/*
 * Wraps a bound reference to RadioViewModel.retry as a no-argument function that casts its
 * receiver and calls retry.
 */
package app.talnoto.feature.radio

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SearchTabRetryReference(receiver: Any?) : FunctionReferenceImpl(0, receiver, RadioViewModel::class.java, "retry", "retry()V", 0), () -> Unit {
    override fun invoke() {
        val viewModel = receiver as RadioViewModel
        viewModel.retry()
    }
}
