package app.helper;

import com.google.gson.FieldNamingStrategy;

import java.lang.reflect.Field;

/**
 * JSON names are the Java field names, unchanged.
 */
public class JsonFieldNaming implements FieldNamingStrategy {
    @Override
    public String translateName(Field f) {
        return f.getName();
    }
}
