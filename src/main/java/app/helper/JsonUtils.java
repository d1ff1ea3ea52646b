package app.helper;

import android.content.Context;
import android.text.TextUtils;

import c3.b_2;
import c3.c_2;
import c3.f_2;
import c3.g_2;
import c3.j_2;
import c3.k_2;
import c3.l_2;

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

    private static f_2 gson;

    public static f_2 getGson() {
        // Built once on first use without locking; later calls share the same instance.
        if (gson == null) {
            gson = new g_2()
                    .f(new JsonFieldNaming())
                    .e(MapLinkage.class, MapLinkage.typeAdapter())
                    .e(int.class, new k_2<Number>() {
                        @Override
                        public Number deserialize(l_2 jsonElement, Type type, j_2 context) {
                            try {
                                return jsonElement.b();
                            } catch (Exception e) {
                                return 0;
                            }

                        }
                    })
                    .e(KsNameModel.class, new KsNameModel.KsNameModelDeserializer())
                    .e(LocalDate.class, (k_2<LocalDate>) (jsonElement, type, context) -> parseLocalDate(jsonElement, type, context))
                    .e(LocalTime.class, (k_2<LocalTime>) (jsonElement, type, context) -> parseLocalTime(jsonElement, type, context))
                    //忽略字段
                    .a(new b_2() {
                        @Override
                        public boolean a(Class<?> clazz) {
                            return false;
                        }

                        @Override
                        public boolean b(c_2 fieldAttributes) {
                            d3.a_2 ksDeserialize = fieldAttributes.a(d3.a_2.class);
                            if (ksDeserialize == null) {
                                return false;
                            }
                            return !ksDeserialize.deserialize();
                        }
                    })
                    .b(new b_2() {
                        @Override
                        public boolean a(Class<?> clazz) {
                            return false;
                        }

                        @Override
                        public boolean b(c_2 fieldAttributes) {
                            d3.a_2 ksDeserialize = fieldAttributes.a(d3.a_2.class);
                            if (ksDeserialize == null) {
                                return false;
                            }
                            return !ksDeserialize.serialize();
                        }
                    })
                    .d();
        }
        return gson;
    }

    private static LocalDate parseLocalDate(l_2 jsonElement, Type type, j_2 jsonDeserializationContext) {

        // Expects three dash-separated integers in year, month, day order. Empty text, fewer than
        // three parts or non-numbers give null instead of an error; extra parts are ignored.
        String dateString = jsonElement.g();
        if (TextUtils.isEmpty(dateString)) {
            return null;
        }
        String[] ds = dateString.split("-");
        try {
            return LocalDate.of(Integer.parseInt(ds[0]), Integer.parseInt(ds[1]), Integer.parseInt(ds[2]));
        } catch (Exception e) {
            return null;
        }
    }


    private static LocalTime parseLocalTime(l_2 jsonElement, Type type, j_2 jsonDeserializationContext) {

        String timeString = jsonElement.g();
        if (TextUtils.isEmpty(timeString)) {
            return null;
        }
        // Needs all three parts, so "12:30" without seconds gives null, while "12:30:05" gives
        // hour 12, minute 30, second 5.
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
            // The stream is closed here even when parsing throws.
            inputStream = ctx.getAssets().open(name);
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
        f_2 g = getGson();
        // FileReader uses the platform default charset; the reader is closed even when parsing
        // throws.
        Reader reader = new FileReader(file);
        try {
            return g.i(reader, clazz);
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static <T> T fromFileWithType(File file, Type type) throws FileNotFoundException {
        f_2 g = getGson();
        Reader reader = new FileReader(file);
        try {
            return g.j(reader, type);
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static <T> T fromStream(InputStream inputStream, Type type) {
        f_2 g = getGson();
        // No charset is given, so the platform default applies. Closing this reader also closes
        // the caller's stream.
        Reader reader = new InputStreamReader(inputStream);
        try {
            return g.j(reader, type);
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void toFile(Object src, File file) throws IOException {
        f_2 g = getGson();
        // FileWriter truncates any existing content of the file.
        FileWriter writer =new FileWriter(file);
        g.x(src, writer);
        writer.flush();
        writer.close();
    }
}
