/* Stand-in for JIRA's CoreFactory: hands out the "default" entity delegator (see README). */
package com.atlassian.core.ofbiz;

import org.ofbiz.core.entity.GenericDelegator;

public class CoreFactory {
    public static GenericDelegator getGenericDelegator() {
        return GenericDelegator.getGenericDelegator("default");
    }
}
