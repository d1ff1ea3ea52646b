package viewmodel;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Mutable creation extras that are empty or populated with the values of other extras.
 */
public final class MutableCreationExtras extends CreationExtras {

	public MutableCreationExtras(CreationExtras initialExtras) {
		super();
		// Entries are copied once; later changes to initialExtras are not seen here.
		getValues().putAll(initialExtras.getValues());
	}

	// Uses the empty extras when the first bit of the mask is set.
	public MutableCreationExtras(CreationExtras extras, int i, DefaultConstructorMarker marker) {
		this((i & 1) != 0 ? CreationExtras.EmptyCreationExtras.EMPTY : extras);
	}

	public MutableCreationExtras() {
		// Mask bit 1 set means the null is never used, so this starts empty.
		this(null, 1, null);
	}

	@Override
	public <T> T get(Key<T> key) {
		// An absent key and a null value both yield null.
		return (T) getValues().get(key);
	}

	public final <T> void put(Key<T> key, T t) {
		getValues().put(key, t);
	}
}
