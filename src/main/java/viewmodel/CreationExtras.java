package viewmodel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Extra information available during the creation of a ViewModel through a
 * {@code ViewModelProvider.Factory}.
 */
public abstract class CreationExtras {
    /**
     * Insertion-ordered, so copying into other extras keeps the order entries were added in.
     */
    private final Map<Key<?>, Object> values = new LinkedHashMap<>();

    /**
     * Key of a value held by {@link CreationExtras}.
     */
    public interface Key<T> {
    }

    /**
     * Returns the live map, not a copy; writes through it change these extras.
     */
    public final Map<Key<?>, Object> getValues() {
        return values;
    }

    /**
     * Returns the value associated with the given key
     *
     * @param key the key for the desired value
     * @return the value associated with the given key
     */
    public abstract <T> T get(Key<T> key);

    /**
     * Creation extras implementation without any elements
     */
    public final static class EmptyCreationExtras extends CreationExtras {
        /**
         * Shared instance; the private constructor keeps it the only one.
         */
        public static final EmptyCreationExtras EMPTY = new EmptyCreationExtras();

        private EmptyCreationExtras() {
        }

        /**
         * Returns null for every key, whatever the values map holds.
         */
        @Override
        public <T> T get(Key<T> key) {
            return null;
        }
    }
}
