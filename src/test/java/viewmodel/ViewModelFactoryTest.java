/*
 * Builds a factory with two initializers for the same class and checks that the provider uses the
 * later one, whose model takes its name from the key the provider puts in the creation extras. A
 * class with no initializer fails with a fixed message.
 */
package viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import org.junit.Test;

import kotlin.jvm.internal.Reflection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class ViewModelFactoryTest {
    /**
     * Has no no-argument constructor, so the factory can only build it through an initializer.
     */
    public static class Named extends ViewModel {
        final String name;

        Named(String name) {
            this.name = name;
        }
    }

    /**
     * Has no initializer registered, so asking for it reaches the error path.
     */
    public static class Other extends ViewModel {
    }

    @Test
    public void theProviderGetsTheModelFromTheLastInitializerForItsClass() {
        ViewModelFactoryBuilder builder = new ViewModelFactoryBuilder();
        builder.addInitializer(Reflection.getOrCreateKotlinClass(Named.class), extras -> new Named("first"));
        // This later registration for Named replaces the first, so the name read back is the key,
        // not "first".
        builder.addInitializer(Reflection.getOrCreateKotlinClass(Named.class),
                extras -> new Named(extras.get(ViewModelProvider.NewInstanceFactory.VIEW_MODEL_KEY)));
        ViewModelProvider provider = new ViewModelProvider(new ViewModelStore(), builder.build());

        // get without a key uses the default key, made of the provider's class name,
        // ".DefaultKey:" and the model's canonical name, and passes it in the extras under
        // VIEW_MODEL_KEY.
        assertEquals(ViewModelProvider.class.getName() + ".DefaultKey:" + Named.class.getCanonicalName(),
                provider.get(Named.class).name);
        IllegalArgumentException error = assertThrows(IllegalArgumentException.class, () -> provider.get(Other.class));
        assertEquals("No initializer set for given class " + Other.class.getName(), error.getMessage());
    }
}
