/*
 * Request headers are collected through Builder, and build copies the map, so later calls on the
 * builder leave headers already built unchanged.
 */
package lib.common.core.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request headers that HttpClient sends.
 */
public class Headers {
    /**
     * Package-visible so that HttpClient can read the entries in insertion order.
     */
    final Map<String, String> values;

    private Headers(Map<String, String> values) {
        this.values = values;
    }

    public static class Builder {
        private final Map<String, String> values = new LinkedHashMap<>();

        public Builder contentType(String contentType) {
            values.put("Content-Type", contentType);
            return this;
        }

        public Headers build() {
            return new Headers(new LinkedHashMap<>(values));
        }
    }
}
