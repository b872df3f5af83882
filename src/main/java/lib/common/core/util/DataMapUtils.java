/*
 * Parses JSON text and copies each non-null field of an object into a DataMap as a string. The
 * String overloads only parse and then delegate to the JSON overloads.
 */
package lib.common.core.util;

import lib.common.core.model.DataMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Turns JSON text into DataMaps: every value becomes its text, arrays and objects their JSON.
 */
public class DataMapUtils {

    public static ArrayList<DataMap> toList(String json) throws JSONException {
        return toList(new JSONArray(json));
    }

    public static ArrayList<DataMap> toList(JSONArray array) throws JSONException {
        ArrayList<DataMap> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Every element must be an object. getJSONObject throws JSONException on a number, a
            // string or null, so one bad element fails the whole list.
            list.add(toDataMap(array.getJSONObject(i)));
        }
        return list;
    }

    public static DataMap toDataMap(String json) throws JSONException {
        return toDataMap(new JSONObject(json));
    }

    private static DataMap toDataMap(JSONObject json) {
        DataMap map = new DataMap();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Fields holding JSON null are skipped. For {"a":1,"b":null,"c":[2]} the map gets
            // a="1" and c="[2]", and no b.
            if (!json.isNull(key)) {
                map.putString(key, json.opt(key).toString());
            }
        }
        return map;
    }
}
