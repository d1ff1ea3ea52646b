package com.jalrotro.kommander.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Linkage of a module's packages: for each package guid, the packages that become selected
 * (open) and deselected (close) when it is sent.
 */
public class MapLinkage extends HashMap<String, MapLinkage.MapLinkageModel> {

    public static class MapLinkageModel {
        public Collection<String> open;
        public Collection<String> close;
    }

    /**
     * Gson adapter reading the JSON object {packageGuid: {"open":[...], "close":[...]}}.
     */
    public static Object typeAdapter() {
        return new JsonDeserializer<MapLinkage>() {
            @Override
            public MapLinkage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                MapLinkage linkage = new MapLinkage();
                if (json == null || !json.isJsonObject()) {
                    return linkage;
                }
                JsonObject object = json.getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                    MapLinkageModel model = context.deserialize(entry.getValue(), MapLinkageModel.class);
                    linkage.put(entry.getKey(), model);
                }
                return linkage;
            }
        };
    }
}
