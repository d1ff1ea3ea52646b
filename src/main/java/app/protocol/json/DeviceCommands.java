/*
 * Builds the JSON command strings sent to a device. Each method returns a one-element JSON array
 * holding a single command object with "cmd" and "object" keys.
 */
package app.protocol.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.Layer;

public class DeviceCommands {

    public static String sourceCommand(Layer layer, int slot, int channel, int crop) {

        JSONObject root = new JSONObject();
        try {
            root.put("cmd", "swsrc");
            root.put("object", "window");

            // Both screen fields come from layer.winId, and windowId comes from layer.flag, each
            // shifted by one because the command uses 1-based numbers; for example, winId 0 gives
            // screenId 1.
            root.put("screenId", layer.winId+1);
            root.put("userScreenId", layer.winId+1);
            root.put("windowId", layer.flag+1);

            root.put("workmode", 0);

            JSONObject source = new JSONObject();
            root.put("source", source);

            // Slot and channel are also converted to 1-based numbers, but crop is passed through
            // unchanged.
            source.put("slot", slot + 1);
            source.put("channel", channel + 1);
            source.put("crop", crop);
        } catch (JSONException e) {
            // org.json's JSONException is checked, so it is rethrown unchecked and callers never
            // have to handle it.
            throw new RuntimeException(e);
        }

        JSONArray array = new JSONArray();
        array.put(root);

        return array.toString();
    }


    /**
     * A fixed literal with the same array-of-one-object shape as the built commands.
     */
    public static String connectCommand() {
        return "[{\"cmd\":\"connect\",\"object\":\"device\"}]";
    }

    public static String presetLoadCommand(int presetId) {
        JSONObject root = new JSONObject();
        try {
            root.put("cmd", "load");
            root.put("object", "preset");
            root.put("presetId", presetId);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        JSONArray array = new JSONArray();
        array.put(root);

        return array.toString();
    }
}
