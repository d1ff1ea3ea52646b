/*
 * Caches images as Base64 strings. A singleton pairs a 40-entry in-memory LRU of module icon pairs
 * with a 10 MiB disk cache whose entries each hold two strings. Module icons keep a normal and a
 * selected image and are rebuilt into a selection-state drawable on every read. Venue maps keep
 * the image in slot 0 and an empty slot 1. Failures are logged, and the methods fall back to null
 * or a freshly decoded bitmap.
 */
package app.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.LruCache;

import com.jalrotro.kommander.MyApp;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

import logging.Logger;

public class ImageCache {

    public ImageCache() {
        try {
            // If opening fails, diskCache stays null, and each later disk access throws inside its
            // try block and is logged.
            diskCache = DiskLruCache.open(new File(MyApp.getInstance().getCacheDir(), "images"), 1, 2, 10 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static final ImageCache instance = new ImageCache();

    LruCache<String, String[]> memoryCache = new LruCache<>(40);
    DiskLruCache diskCache;

    public static Bitmap decodeBase64Bitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Drawable decodeDrawable(String base64) {
        Bitmap bitmap = decodeBase64Bitmap(base64);
        if (bitmap == null) {
            return null;
        } else {
            Drawable drawable = new BitmapDrawable(bitmap);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            return drawable;
        }
    }

    static final int[] stateSelected = new int[]{android.R.attr.state_selected};
    /**
     * The negated attribute matches any state that is not selected.
     */
    static final int[] stateNotSelected = new int[]{-android.R.attr.state_selected};

    private static Drawable makeStateDrawable(String... images) {
        Drawable normal = decodeDrawable(images[0]);
        Drawable selected = decodeDrawable(images[1]);
        StateListDrawable drawable = new StateListDrawable();
        // Returns null only when both images fail to decode; if only one is missing, its state
        // gets a null drawable.
        if (normal == null && selected == null) {
            return null;
        }
        drawable.addState(stateNotSelected, normal);
        drawable.addState(stateSelected, selected);
        return drawable;
    }

    public static ImageCache getInstance() {
        return instance;
    }

    private static String buildKey(String action, String cmdsubId) {
        if (TextUtils.isEmpty(cmdsubId)) {
            return action.toLowerCase();
        } else {
            // Drops the id's first and last characters and lowercases the result to match the
            // lowercase key pattern DiskLruCache accepts: action "Icon" with id "{A1}" gives
            // "icona1".
            return (action + cmdsubId.substring(1, cmdsubId.length() - 1)).toLowerCase();
        }
    }

    public Bitmap getVenueMapBitmap(String mapId) {
        try {
            DiskLruCache.Snapshot snapshot = diskCache.get(buildKey("KapolloMsg_GetVenueMapImage", mapId));
            if (snapshot != null) {
                String base64 = snapshot.getString(0);
                // Slot 1 is read and discarded; map entries leave it empty.
                snapshot.getString(1);
                snapshot.close();
                return decodeBase64Bitmap(base64);
            }
        } catch (Exception e) {
            Logger.log(e);
        }
        return null;
    }

    public Drawable getModuleIconDrawable(String moduleId) {
        // A memory hit skips the disk; a disk hit is copied into memory before it is turned into a
        // drawable.
        String[] images = memoryCache.get(moduleId);
        if (images == null) {
            try {
                DiskLruCache.Snapshot snapshot = diskCache.get(buildKey("KapolloMsg_GetModuleIcon", moduleId));
                if (snapshot != null) {
                    String normal = snapshot.getString(0);
                    String selected = snapshot.getString(1);
                    images = new String[]{normal, selected};
                    memoryCache.put(moduleId, images);
                    return makeStateDrawable(images);
                }
            } catch (Exception e) {
                Logger.log(e);
            }
            return null;
        } else {
            return makeStateDrawable(images);
        }
    }


    public Bitmap saveVenueMapImage(String mapId, String base64) {
        String cmd = "KapolloMsg_GetVenueMapImage";
        String key = buildKey(cmd, mapId);
        try {
            DiskLruCache.Editor edit = diskCache.edit(key);
            edit.set(0, base64);
            // DiskLruCache needs every slot written before a new entry can commit, so slot 1 gets
            // an empty string.
            edit.set(1, "");
            edit.commit();
            // edit returns null while another edit of the same key is open; that failure is
            // logged, and the bitmap is still decoded from the given string.
            return decodeBase64Bitmap(base64);
        } catch (Exception e) {
            Logger.log(e);
        }
        return decodeBase64Bitmap(base64);
    }

    public Drawable updateModuleIcon(String moduleId, JSONObject rm) {
        String cmd = "KapolloMsg_GetModuleIcon";

        String normalImage = rm.optString("normalNormalImage");
        String selectImage = rm.optString("selectNormalImage");

        String[] images = new String[]{normalImage, selectImage};
        // Memory is updated before the disk write, so it holds the new pair even if the commit
        // fails.
        memoryCache.put(moduleId, images);
        try {
            DiskLruCache.Editor editor = diskCache.edit(buildKey(cmd, moduleId));
            editor.set(0, normalImage);
            editor.set(1, selectImage);
            editor.commit();
        } catch (Exception e) {
            Logger.log(e);
        }
        return makeStateDrawable(images);
    }
}
