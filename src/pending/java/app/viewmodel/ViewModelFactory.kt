package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.g0_2

class ViewModelFactory constructor(vararg initializers: ViewModelInitializer<*>) : g0_2.b_2 {
    val initializers: Array<out ViewModelInitializer<*>>

    init {
        this.initializers = initializers
    }

    override fun a(modelClass: Class<*>, extras: MutableCreationExtras): ViewModel {
        var result: ViewModel? = null
        for (initializer in initializers) {
            if (initializer.viewModelClass == modelClass) {
                result = initializer.initializer.invoke(extras) as? ViewModel
            }
        }
        return result ?: throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
    }
}
