/*
 * Holds the name tables as SparseArrays keyed by number, plus a Gson deserializer that fills them.
 * deserialize walks winInfo three levels deep (screen, layer, window), sourceInfo two levels
 * (group, source) and each of the other three keys one level. children turns each level into a
 * SparseArray, and names turns the last level into strings. Each table starts as an empty array
 * and names never returns null, so no table is ever null, even for missing or malformed JSON.
 */
package com.jalrotro.kommander.model;

import android.util.SparseArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Names a KS processor reports (cmd 0xC0 / 0xBE): windows per screen and layer, sources per
 * group, source groups, user modes (presets) and scene loops. Posted on the EventBus.
 */
public class KsNameModel {
    public SparseArray<SparseArray<SparseArray<String>>> winInfo = new SparseArray<>();
    public SparseArray<SparseArray<String>> sourceInfo = new SparseArray<>();
    public SparseArray<String> srcGroupInfo = new SparseArray<>();
    public SparseArray<String> userModeInfo = new SparseArray<>();
    public SparseArray<String> sceneLoopInfo = new SparseArray<>();

    public KsNameModel() {
    }

    /**
     * Reads {"winInfo":..., "sourceInfo":..., "srcGroupInfo":..., "userModeInfo":...,
     * "sceneLoopInfo":...}. Each level is either an object keyed by the number or an array
     * indexed by it; missing parts stay empty.
     */
    public static class KsNameModelDeserializer implements JsonDeserializer<KsNameModel> {
        @Override
        public KsNameModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            KsNameModel model = new KsNameModel();
            // Null, JsonNull, arrays and primitives all give the empty model instead of an
            // exception.
            if (json == null || !json.isJsonObject()) {
                return model;
            }
            JsonObject object = json.getAsJsonObject();
            SparseArray<JsonElement> screens = children(object.get("winInfo"));
            for (int i = 0; i < screens.size(); i++) {
                SparseArray<JsonElement> layers = children(screens.valueAt(i));
                SparseArray<SparseArray<String>> screen = new SparseArray<>();
                for (int j = 0; j < layers.size(); j++) {
                    // A layer that is neither an object nor an array is not skipped; it becomes an
                    // empty names array.
                    screen.put(layers.keyAt(j), names(layers.valueAt(j)));
                }
                model.winInfo.put(screens.keyAt(i), screen);
            }
            SparseArray<JsonElement> groups = children(object.get("sourceInfo"));
            for (int i = 0; i < groups.size(); i++) {
                model.sourceInfo.put(groups.keyAt(i), names(groups.valueAt(i)));
            }
            // These three replace the initial empty arrays, but names always returns an array, so
            // the fields stay non-null even when the keys are missing.
            model.srcGroupInfo = names(object.get("srcGroupInfo"));
            model.userModeInfo = names(object.get("userModeInfo"));
            model.sceneLoopInfo = names(object.get("sceneLoopInfo"));
            return model;
        }

        private static SparseArray<JsonElement> children(JsonElement element) {
            SparseArray<JsonElement> result = new SparseArray<>();
            if (element == null) {
                return result;
            }
            if (element.isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                    try {
                        // Keys that are not integers, such as "a", are dropped without notice; the
                        // key "5" maps to index 5.
                        result.put(Integer.parseInt(entry.getKey()), entry.getValue());
                    } catch (NumberFormatException ignore) {
                    }
                }
            } else if (element.isJsonArray()) {
                JsonArray array = element.getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {
                    // Array positions become the keys, so ["x","y"] gives 0→x and 1→y, while
                    // {"5":"x"} gives 5→x.
                    result.put(i, array.get(i));
                }
            }
            return result;
        }

        private static SparseArray<String> names(JsonElement element) {
            SparseArray<JsonElement> children = children(element);
            SparseArray<String> result = new SparseArray<>();
            for (int i = 0; i < children.size(); i++) {
                JsonElement value = children.valueAt(i);
                // Only primitives are kept; nested objects, arrays and JSON null are skipped, and
                // a number such as 7 is stored as the string "7".
                if (value != null && value.isJsonPrimitive()) {
                    result.put(children.keyAt(i), value.getAsString());
                }
            }
            return result;
        }
    }
}
