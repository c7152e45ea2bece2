package com.bririrex.app.sdk.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

/**
 * JSON helpers: one shared Jackson mapper, and the camera's parameter replies.
 */
public final class JsonUtils {
    private static final ObjectMapper objectMapper = new ObjectMapper();

    private JsonUtils() {
    }

    public static ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    /**
     * Reads a JSON array into a list of elementType, e.g. "[\"a\",\"b\"]" into a List of String.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T> List<T> toObjectList(ObjectMapper mapper, String json,
                                           Class<? extends Collection> collectionType, Class<T> elementType) throws IOException {
        return mapper.readValue(json, mapper.getTypeFactory().constructCollectionType(collectionType, elementType));
    }

    /**
     * The camera answers API_GeneralQuery with {"info":[{"key":k,"value":v},...]}; this gives
     * the flat {k:v,...} the settings are read from.
     */
    public static JSONObject unpackGeneralRes2Comm(JSONObject res) throws Exception {
        JSONObject comm = new JSONObject();
        JSONArray items = res.getJSONArray("info");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            comm.put(item.getString("key"), item.get("value"));
        }
        return comm;
    }

    /**
     * The name paired with value: names[i] where keys[i] == value; null when value is not a key.
     */
    public static String turnInt2String(int value, int[] keys, String[] names) {
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == value) {
                return names[i];
            }
        }
        return null;
    }

    /**
     * The number paired with json's string under key: values[i] where names[i] equals it; -1 when
     * the string is not among names.
     */
    public static int turnString2Int(JSONObject json, String key, String[] names, int[] values) {
        String name = json.optString(key);
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return values[i];
            }
        }
        return -1;
    }
}
