/*
 * Pairs a ViewModel class with the function that builds it from an AbstractRegistry;
 * ViewModelFactory matches on viewModelClass and invokes initializer.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import app.functions.Function1

class ViewModelInitializer<T : ViewModel>(clazz: Class<T>, initializer: Function1<AbstractRegistry, T>) {
    val viewModelClass: Class<T>
    val initializer: Function1<AbstractRegistry, T>

    init {
        this.viewModelClass = clazz
        this.initializer = initializer as Function1<AbstractRegistry, T>
    }
}
