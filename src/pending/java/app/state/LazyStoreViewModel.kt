package app.state

import androidx.lifecycle.e0_2
import androidx.lifecycle.p_2

class LazyStoreViewModel : e0_2() {
    val firstStore: Lazy<p_2<Any?>> = lazy {
        p_2()
    }
    val secondStore: Lazy<p_2<Any?>> = lazy {
        p_2()
    }
}
