/*
 * Keeps a static map of devices keyed by GUID, plus a single slot that hands over one pending
 * Closeable through setPending and takePending.
 */
package app.helper;

import com.jalrotro.kommander.model.KapolloDevice;

import java.io.Closeable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger;

public class DeviceRegistry {

    private static Map<String, KapolloDevice> devicesByGuid = new HashMap<>();

    public static void addDevice(KapolloDevice d) {
        // Devices of type 2 are forced to connection type 1 and port 5000 before they are stored;
        // a duplicate GUID replaces the earlier device.
        if (d.getDevType() == 2) {
            d.setConnectionType(1);
            d.setNetPort(5000);
        }
        devicesByGuid.put(d.getGuid(), d);
    }

    public static void removeDevice(String guid) {
        devicesByGuid.remove(guid);
    }

    private static Object pendingValue;

    public static <T> T takePending() {
        try {
            return (T) pendingValue;
        } finally {
            // The slot is cleared after the return value has been read, so a second call returns
            // null.
            pendingValue = null;
        }
    }

    public static KapolloDevice getDevice(String devGuid) {
        return devicesByGuid.get(devGuid);
    }

    public static <T extends Closeable> void setPending(T value) {
        Logger.log();
        pendingValue = value;
    }

    public static void replaceAll(List<KapolloDevice> devices) {
        devicesByGuid.clear();
        if (devices != null) {
            for (KapolloDevice d : devices) {
                // Going through addDevice applies the type 2 rule to every device; a null list
                // leaves the registry empty.
                addDevice(d);
            }
        }
    }
}
