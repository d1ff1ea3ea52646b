/*
 * Pairs a ViewModel class with the function that builds it from creation extras. ViewModelFactory
 * matches requests on the class and then calls the function. Both fields are set once in the
 * constructor.
 */
package viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.functions.Function1;

public final class InitializerEntry<T extends ViewModel> {

	private final Class<T> modelClass;
	private final Function1<CreationExtras, T> initializer;

	public InitializerEntry(Class<T> clazz, Function1<? super CreationExtras, ? extends T> initializer) {
		this.modelClass = clazz;
		this.initializer = (Function1<CreationExtras, T>) initializer;
	}

	public final Class<T> getModelClass() {
		return modelClass;
	}

	public final Function1<CreationExtras, T> getInitializer() {
		return initializer;
	}
}
