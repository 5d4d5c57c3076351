/*
 * Holds two independent lazily created LiveData stores; each is built only when its value is first
 * read.
 */
package app.state

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class LazyStoreViewModel : ViewModel() {
    val firstStore: Lazy<MutableLiveData<Any?>> = lazy {
        MutableLiveData()
    }
    val secondStore: Lazy<MutableLiveData<Any?>> = lazy {
        MutableLiveData()
    }
}
