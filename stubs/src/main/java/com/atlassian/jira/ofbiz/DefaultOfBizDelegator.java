/*
 * Stand-in for JIRA's DefaultOfBizDelegator (see README): hands on to the entity engine's delegator
 * and turns its GenericEntityException into an unchecked one.
 */
package com.atlassian.jira.ofbiz;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.core.entity.EntityCondition;
import org.ofbiz.core.entity.GenericDelegator;
import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;

public class DefaultOfBizDelegator implements OfBizDelegator {
    private final GenericDelegator delegator;

    public DefaultOfBizDelegator(GenericDelegator delegator) {
        this.delegator = delegator;
    }

    public GenericValue createValue(String entityName, Map<String, Object> fields) {
        Map<String, Object> values = new HashMap<>(fields);
        try {
            values.put("id", delegator.getNextSeqId(entityName));
            return delegator.create(delegator.makeValue(entityName, values));
        } catch (GenericEntityException e) {
            // Entity errors come out as IllegalStateException here, where JIRA's delegator throws
            // its own DataAccessException.
            throw new IllegalStateException(e);
        }
    }

    public int removeByAnd(String entityName, Map<String, Object> fields) {
        try {
            return delegator.removeByAnd(entityName, fields);
        } catch (GenericEntityException e) {
            throw new IllegalStateException(e);
        }
    }

    public List<GenericValue> findByCondition(String entityName, EntityCondition condition,
            Collection<String> fieldsToSelect, List<String> orderBy) {
        try {
            return delegator.findByCondition(entityName, condition, fieldsToSelect, orderBy);
        } catch (GenericEntityException e) {
            throw new IllegalStateException(e);
        }
    }

    public int removeAll(List<GenericValue> values) {
        try {
            return delegator.removeAll(values);
        } catch (GenericEntityException e) {
            throw new IllegalStateException(e);
        }
    }
}
