/*
 * Ordered map of string values, used as request parameters and as Intent extras. It converts to a
 * JSONObject, a URL-encoded query string or a Parcel, each in insertion order, and putInt stores
 * numbers as text.
 */
package lib.common.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * String-keyed map of text values that travels in an Intent. Values that are JSON arrays or
 * objects are kept as their JSON text.
 */
public class DataMap implements Parcelable {
    /**
     * LinkedHashMap keeps first-insertion order; putting an existing key replaces its value
     * without moving the key.
     */
    private final LinkedHashMap<String, String> values = new LinkedHashMap<>();

    public DataMap() {
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, String.valueOf(value));
    }

    public String getString(String key, String defaultValue) {
        String value = values.get(key);
        return value != null ? value : defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = values.get(key);
        // Boolean.parseBoolean gives true only for "true" in any case, so "1" or "yes" gives
        // false, while a missing key gives defaultValue.
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /**
     * URL-encoded "k=v&amp;..." in insertion order.
     */
    public String toQueryString() {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                // Each key and value is form-encoded, so q = "a b" and page = 2 give q=a+b&page=2.
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count is written first so that createFromParcel knows how many pairs follow.
        dest.writeInt(values.size());
        for (Map.Entry<String, String> entry : values.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public static final Creator<DataMap> CREATOR = new Creator<DataMap>() {
        @Override
        public DataMap createFromParcel(Parcel source) {
            DataMap map = new DataMap();
            for (int i = source.readInt(); i > 0; i--) {
                // Java evaluates arguments left to right, so the key is read before the value, in
                // the same order writeToParcel wrote them.
                map.values.put(source.readString(), source.readString());
            }
            return map;
        }

        @Override
        public DataMap[] newArray(int size) {
            return new DataMap[size];
        }
    };
}
