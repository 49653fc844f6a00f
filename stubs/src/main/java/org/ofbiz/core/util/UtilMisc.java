/* Stand-in for the OFBiz UtilMisc: maps from key and value pairs (see README). */
package org.ofbiz.core.util;

import java.util.HashMap;
import java.util.Map;

public class UtilMisc {
    public static Map<String, Object> toMap(String k1, Object v1) {
        return pairs(k1, v1);
    }

    public static Map<String, Object> toMap(String k1, Object v1, String k2, Object v2) {
        return pairs(k1, v1, k2, v2);
    }

    public static Map<String, Object> toMap(String k1, Object v1, String k2, Object v2, String k3, Object v3) {
        return pairs(k1, v1, k2, v2, k3, v3);
    }

    public static Map<String, Object> toMap(String k1, Object v1, String k2, Object v2, String k3, Object v3,
            String k4, Object v4, String k5, Object v5) {
        return pairs(k1, v1, k2, v2, k3, v3, k4, v4, k5, v5);
    }

    private static Map<String, Object> pairs(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
