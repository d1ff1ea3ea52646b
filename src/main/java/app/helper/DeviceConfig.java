/*
 * Wraps the private "device_config" preferences in a lazily created singleton and keeps a per-name
 * seek-all flag, stored as "1" or "0" under name + "-seek_all".
 */
package app.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalrotro.kommander.MyApp;

public class DeviceConfig {

    private static DeviceConfig instance;

    public static DeviceConfig getInstance() {
        if (instance == null) {
            instance = new DeviceConfig();
            instance.prefs = MyApp.getInstance().getSharedPreferences("device_config", Context.MODE_PRIVATE);
        }
        return instance;
    }

    SharedPreferences prefs;

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public boolean isSeekAll(String name) {
        String value = getString(name + "-seek_all");
        // A missing key reads as null, so an unset flag counts as false.
        return "1".equals(value);
    }

    public void putString2(String key, String value) {
        // commit writes synchronously; its boolean result is ignored.
        prefs.edit().putString(key, value).commit();
    }

    public void setSeekAll(String name, boolean selected) {
        String key = name + "-seek_all";
        String value = selected ? "1" : "0";
        putString2(key, value);
    }
}
