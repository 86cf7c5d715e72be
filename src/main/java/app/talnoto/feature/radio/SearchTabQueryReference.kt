/*
 * Wraps a bound reference to RadioViewModel.setQuery as a one-argument function; invoke casts the
 * stored receiver and forwards the text.
 */
package app.talnoto.feature.radio

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SearchTabQueryReference(receiver: Any?) : FunctionReferenceImpl(1, receiver, RadioViewModel::class.java, "setQuery", "setQuery(Ljava/lang/String;)V", 0), (String) -> Unit {
    override fun invoke(p: String) {
        val viewModel = receiver as RadioViewModel
        viewModel.setQuery(p)
    }
}
