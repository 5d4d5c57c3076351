/*
 * A ViewModelProvider.Factory that creates the requested ViewModel by finding an initializer whose
 * class equals the requested one and calling it with a fresh, default MutableCreationExtras.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory constructor(vararg initializers: ViewModelInitializer<*>) : ViewModelProvider.Factory {
    val initializers: Array<out ViewModelInitializer<*>>

    init {
        this.initializers = initializers
    }

    fun a(modelClass: Class<*>, extras: MutableCreationExtras): ViewModel {
        var result: ViewModel? = null
        for (initializer in initializers) {
            // The loop doesn't stop at a match, so the last matching initializer wins. No match,
            // or a result that isn't a ViewModel, throws IllegalArgumentException.
            if (initializer.viewModelClass == modelClass) {
                result = initializer.initializer.invoke(extras) as? ViewModel
            }
        }
        return result ?: throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
    }

    override fun <T : ViewModel> create(modelClass: Class<T>): T = a(modelClass, MutableCreationExtras()) as T
}
