package annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that Gson (see app.helper.JsonUtils) leaves out when serializing or
 * deserializing: a false value skips the field in that direction.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldSerialization {
    boolean serialize() default true;

    boolean deserialize() default true;
}
