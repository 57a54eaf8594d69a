// Stand-in for the maker's framework: its LiveData helper.
package core.base.extensions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

fun <T> LiveData<T>.observeValue(owner: LifecycleOwner, block: (T) -> Unit) {
    observe(owner) { block(it) }
}
