package viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function1;
import kotlin.reflect.KClass;

/**
 * Builder for {@link ViewModelFactory}.
 */
public final class ViewModelFactoryBuilder {
	/**
	 * Duplicates are kept; the factory uses the last one added for a class.
	 */
	private final List<InitializerEntry<?>> initializers = new ArrayList<>();

	/**
	 * Adds an initializer that creates a ViewModel of the given class.
	 *
	 * @param clazz       the class of the ViewModel
	 * @param initializer a function that uses {@link CreationExtras} to create
	 *                    an instance of the ViewModel.
	 */
	public final <T extends ViewModel> void addInitializer(
			KClass<T> clazz,
			Function1<? super CreationExtras, ? extends T> initializer
	) {
		// The KClass is stored as its Java class, which the factory compares for equality.
		initializers.add(new InitializerEntry<>(JvmClassMappingKt.getJavaClass(clazz), initializer));
	}

	/**
	 * Builds a factory from the added initializers.
	 */
	public final ViewModelProvider.Factory build() {
		// Each build takes its own array, so later additions do not reach factories already built.
		// With no additions, every create call throws.
		InitializerEntry<?>[] array = initializers.toArray(new InitializerEntry<?>[0]);
		return new ViewModelFactory(Arrays.copyOf(array, array.length));
	}
}
