/*
 * Provides one lazily built Gson that all the read and write helpers share. It uses custom field
 * naming, adapters for several model types, a lenient int reader, dates and times parsed from "-"
 * and ":" separated strings, and per-field exclusion driven by the FieldSerialization annotation.
 * The helpers open an asset, file or stream, run Gson over it and close it, printing close errors
 * instead of throwing them.
 */
package app.helper;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import annotation.FieldSerialization;

import com.jalrotro.kommander.model.KsNameModel;
import com.jalrotro.kommander.model.LocalDate;
import com.jalrotro.kommander.model.LocalTime;
import com.jalrotro.kommander.model.MapLinkage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;

public class JsonUtils {

    private static Gson gson;

    public static Gson getGson() {
        // The instance is built on the first call and reused by every later call.
        if (gson == null) {
            gson = new GsonBuilder()
                    .setFieldNamingStrategy(new JsonFieldNaming())
                    .registerTypeAdapter(MapLinkage.class, MapLinkage.typeAdapter())
                    .registerTypeAdapter(int.class, new JsonDeserializer<Number>() {
                        @Override
                        public Number deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) {
                            try {
                                // Anything getAsInt cannot read, such as the string "abc", becomes
                                // 0 instead of failing the whole document.
                                return jsonElement.getAsInt();
                            } catch (Exception e) {
                                return 0;
                            }

                        }
                    })
                    .registerTypeAdapter(KsNameModel.class, new KsNameModel.KsNameModelDeserializer())
                    .registerTypeAdapter(LocalDate.class, (JsonDeserializer<LocalDate>) (jsonElement, type, context) -> parseLocalDate(jsonElement, type, context))
                    .registerTypeAdapter(LocalTime.class, (JsonDeserializer<LocalTime>) (jsonElement, type, context) -> parseLocalTime(jsonElement, type, context))
                    //忽略字段
                    .addDeserializationExclusionStrategy(new ExclusionStrategy() {
                        @Override
                        public boolean shouldSkipClass(Class<?> clazz) {
                            return false;
                        }

                        @Override
                        public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                            // Fields without the annotation are always read; annotated fields are
                            // skipped when deserialize() is false.
                            FieldSerialization ksDeserialize = fieldAttributes.getAnnotation(FieldSerialization.class);
                            if (ksDeserialize == null) {
                                return false;
                            }
                            return !ksDeserialize.deserialize();
                        }
                    })
                    .addSerializationExclusionStrategy(new ExclusionStrategy() {
                        @Override
                        public boolean shouldSkipClass(Class<?> clazz) {
                            return false;
                        }

                        @Override
                        public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                            // The same rule applies to writing, driven by serialize().
                            FieldSerialization ksDeserialize = fieldAttributes.getAnnotation(FieldSerialization.class);
                            if (ksDeserialize == null) {
                                return false;
                            }
                            return !ksDeserialize.serialize();
                        }
                    })
                    .create();
        }
        return gson;
    }

    private static LocalDate parseLocalDate(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {

        String dateString = jsonElement.getAsString();
        if (TextUtils.isEmpty(dateString)) {
            return null;
        }
        // Expects year, month and day as three numeric parts; any extra parts are ignored.
        String[] ds = dateString.split("-");
        try {
            // Fewer than three parts, or a part that is not a number, throws here and yields null
            // instead.
            return LocalDate.of(Integer.parseInt(ds[0]), Integer.parseInt(ds[1]), Integer.parseInt(ds[2]));
        } catch (Exception e) {
            return null;
        }
    }


    private static LocalTime parseLocalTime(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {

        String timeString = jsonElement.getAsString();
        if (TextUtils.isEmpty(timeString)) {
            return null;
        }
        // A value such as "10:30" has no seconds part, so ds[2] throws and null is returned.
        String[] ds = timeString.split(":");
        try {
            return LocalTime.of(Integer.parseInt(ds[0]), Integer.parseInt(ds[1]), Integer.parseInt(ds[2]));
        } catch (Exception e) {
            return null;
        }
    }


    public static <T> T fromAsset(Context ctx, String name, Type type) throws IOException {
        InputStream inputStream = null;
        try {
            inputStream = ctx.getAssets().open(name);
            // The asset stream is closed in the finally block even if parsing throws; a failure to
            // close is only printed.
            return fromStream(inputStream, type);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static <T> T fromFile(File file, Class<T> clazz) throws FileNotFoundException {
        Gson g = getGson();
        // FileReader throws FileNotFoundException before the try block is entered, so there is
        // nothing to close in that case.
        Reader reader = new FileReader(file);
        try {
            // Gson returns null for an empty file.
            return g.fromJson(reader, clazz);
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static <T> T fromFileWithType(File file, Type type) throws FileNotFoundException {
        Gson g = getGson();
        Reader reader = new FileReader(file);
        try {
            // A Type such as a TypeToken's keeps generic arguments, for example a List's element
            // type, which a Class cannot express.
            return g.fromJson(reader, type);
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static <T> T fromStream(InputStream inputStream, Type type) {
        Gson g = getGson();
        // InputStreamReader decodes with the platform default charset; closing it also closes the
        // stream.
        Reader reader = new InputStreamReader(inputStream);
        try {
            return g.fromJson(reader, type);
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void toFile(Object src, File file) throws IOException {
        Gson g = getGson();
        FileWriter writer =new FileWriter(file);
        try {
            g.toJson(src, writer);
            writer.flush();
        } finally {
            // The writer is closed even if toJson throws.
            writer.close();
        }
    }
}
