/* Stand-in for JIRA's EasyList: builds a new modifiable list (see README). */
package com.atlassian.jira.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EasyList {
    @SafeVarargs
    public static <T> List<T> build(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
