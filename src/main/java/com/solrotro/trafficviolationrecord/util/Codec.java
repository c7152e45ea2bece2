/*
 * Turns a JSON response string into an UploadV3Response using Gson's tree model. decoder fills
 * only ret and desc, each read through decoderStr. It returns null when the root is not a JSON
 * object. The private helpers read one named field each, and most fall back to a default value
 * instead of failing.
 */
package com.solrotro.trafficviolationrecord.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.solrotro.trafficviolationrecord.bean.UploadV3Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class Codec {

    public static UploadV3Response decoder(String jsonObject) throws IOException, JSONException {
        UploadV3Response response = new UploadV3Response();
        JsonParser psr = new JsonParser();
        // Malformed text makes the parser throw before any field is read.
        JsonElement root = psr.parse(jsonObject);

        if (root.isJsonObject()) {
            JsonObject rootObject = root.getAsJsonObject();

            response.setRet(decoderStr(rootObject, "ret"));
            response.setDesc(decoderStr(rootObject, "desc"));

            return response;
        }
        return null;
    }


    private static Map<String, Object> decoderMap(JsonObject obj, String name) {
        Type type = new TypeToken<HashMap<String, Object>>() {
        }.getType();
        return new Gson().fromJson(getJsonStr(obj, name), type);
    }

    /**
     * Returns the field's object as JSON text, or the empty string for a JSON null. The field must
     * exist and be an object.
     */
    private static String getJsonStr(JsonObject obj, String name) {
        String value = "";

        JsonElement e = obj.get(name);
        if (!e.isJsonNull()) {
            value = e.getAsJsonObject().toString();
        }
        return value;
    }

    private static ArrayList<String> decoderStrArray(JsonObject obj, String name) {
        ArrayList<String> arrayStr = new ArrayList<>();
        // An absent key returns null. Elements go through toString, so a string keeps its quotes:
        // ["a",1] gives "\"a\"" and "1".
        JsonArray jsonArray = (JsonArray) obj.get(name);
        if (jsonArray == null) {
            return null;
        }
        try {
            for (int i = 0; i < jsonArray.size(); i++) {
                arrayStr.add(jsonArray.get(i).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return arrayStr;
    }

    private static Boolean decoderBoolean(JsonObject obj, String name) {
        Boolean retVal = false;
        JsonElement e = obj.get(name);
        if (e != null) {
            try {
                retVal = e.getAsBoolean();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return retVal;
    }

    /**
     * Reads the field directly with no default or catch, unlike the helpers around it.
     */
    private static Long decoderLong(JsonObject rootObject, String name) {
        return rootObject.get(name).getAsLong();
    }

    private static int decoderInt(JsonObject obj, String name) {
        // -1 is returned when the key is missing or the value can't be read as an int.
        int retVal = -1;
        JsonElement e = obj.get(name);
        if (e != null) {
            try {
                retVal = e.getAsInt();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return retVal;
    }

    /**
     * A primitive gives its text and an object gives its JSON; a missing key, null or array gives
     * "".
     */
    private static String decoderStr(JsonObject obj, String name) {
        String retVal = "";
        try {
            JsonElement e = obj.get(name);
            if (e != null && e.isJsonPrimitive()) {
                retVal = e.getAsString();
            } else if (e != null && e.isJsonObject()) {
                retVal = e.getAsJsonObject().toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return retVal;
    }
}
