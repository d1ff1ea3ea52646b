/*
 * Creates ViewModels by finding registered initializers whose class equals the requested one and
 * running them with the creation extras. If there is no match, or the result is not a ViewModel,
 * it throws IllegalArgumentException.
 */
package viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import java.util.Objects;

public final class ViewModelFactory implements ViewModelProvider.Factory {

	private final InitializerEntry<?>[] initializers;

	public ViewModelFactory(InitializerEntry<?>... initializers) {
		this.initializers = initializers;
	}

	@Override
	public ViewModel create(Class modelClass) {
		// Delegates to the interface's default implementation instead of the extras overload
		// below.
		return ViewModelProvider.Factory.super.create(modelClass);
	}

	@Override
	public <T extends ViewModel> T create(Class<T> modelClass, CreationExtras extras) {
		ViewModel viewModel = null;

		// The last initializer registered for the class wins.
		for (InitializerEntry<?> initializer : initializers) {
			if (Objects.equals(initializer.getModelClass(), modelClass)) {
				Object instance = initializer.getInitializer().invoke(extras);
				// Every matching initializer is invoked, and a non-ViewModel result resets the
				// choice to null.
				viewModel = instance instanceof ViewModel ? (ViewModel) instance : null;
			}
		}

		if (viewModel != null) {
			return (T) viewModel;
		}

		throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
	}
}
