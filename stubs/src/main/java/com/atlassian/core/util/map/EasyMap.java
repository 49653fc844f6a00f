/* Stand-in for JIRA's EasyMap: builds a new modifiable map (see README). */
package com.atlassian.core.util.map;

import java.util.HashMap;
import java.util.Map;

public class EasyMap {
    public static <K, V> Map<K, V> build() {
        return new HashMap<>();
    }
}
