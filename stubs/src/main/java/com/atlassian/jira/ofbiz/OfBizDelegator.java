/* Stand-in for JIRA's OfBizDelegator: entity access without checked exceptions (see README). */
package com.atlassian.jira.ofbiz;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.ofbiz.core.entity.EntityCondition;
import org.ofbiz.core.entity.GenericValue;

/**
 * Only four of JIRA's OfBizDelegator methods are declared in this stub.
 */
public interface OfBizDelegator {
    GenericValue createValue(String entityName, Map<String, Object> fields);

    int removeByAnd(String entityName, Map<String, Object> fields);

    List<GenericValue> findByCondition(String entityName, EntityCondition condition, Collection<String> fieldsToSelect,
            List<String> orderBy);

    int removeAll(List<GenericValue> values);
}
