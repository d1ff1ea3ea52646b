/*
 * Holds either one non-null value or nothing; equality and hashing follow the held value, so two
 * empty instances are equal.
 */
package app.helper;

import java.util.NoSuchElementException;
import java.util.Objects;

public final class MaybeValue<T> {

    /**
     * One shared empty instance serves every type argument; the cast in empty() cannot yield a
     * value of the wrong type because the instance holds no value.
     */
    private static final MaybeValue<?> EMPTY = new MaybeValue<>();

    private final T value;

    private MaybeValue(){
        this.value = null;
    }

    private MaybeValue(T value){
        // of(null) throws NullPointerException here; ofNullable sends null to empty() instead.
        this.value = Objects.requireNonNull(value);
    }

    public static<T> MaybeValue<T> empty(){

        @SuppressWarnings("unchecked")
        MaybeValue<T> t = (MaybeValue<T>) EMPTY;
        return t;
    }

    public static <T> MaybeValue<T> of(T value) {
        return new MaybeValue<>(value);
    }

    public static <T> MaybeValue<T> ofNullable(T value){
        return value == null ? empty() : of(value);
    }

    public T get(){
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) return true;

        if(!(obj instanceof MaybeValue)) return false;

        MaybeValue<?> other = (MaybeValue<?>) obj;

        return Objects.equals(this.value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString(){
        // Example: of(5) prints "Optional[5]", and an empty instance prints "Optional.empty".
        return value != null ? String.format("Optional[%s]", value) : "Optional.empty";
    }
}
