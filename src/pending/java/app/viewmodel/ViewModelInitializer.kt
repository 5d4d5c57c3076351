package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.z_2
import app.functions.k_2

class ViewModelInitializer<T : ViewModel>(clazz: Class<T>, initializer: z_2.d) {
    val viewModelClass: Class<T>
    val initializer: k_2<AbstractRegistry, T>

    init {
        this.viewModelClass = clazz
        this.initializer = initializer as k_2<AbstractRegistry, T>
    }
}
