/* Stand-in for the OFBiz entity engine's GenericValue: one row of an entity (see README). */
package org.ofbiz.core.entity;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

public class GenericValue {
    private final String entityName;
    private final Map<String, Object> fields;

    public GenericValue(String entityName, Map<String, ?> fields) {
        this.entityName = entityName;
        this.fields = fields == null ? new HashMap<>() : new HashMap<>(fields);
    }

    public String getEntityName() {
        return entityName;
    }

    /**
     * A name that is not a field gives null here, whereas OFBiz throws IllegalArgumentException.
     */
    public Object get(String name) {
        return fields.get(name);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public Long getLong(String name) {
        return (Long) get(name);
    }

    public Integer getInteger(String name) {
        return (Integer) get(name);
    }

    public Timestamp getTimestamp(String name) {
        return (Timestamp) get(name);
    }
}
