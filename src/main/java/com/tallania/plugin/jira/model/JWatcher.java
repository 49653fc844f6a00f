/*
 * Holds one watcher record as a bean and writes new records to the "JWatcher" entity through an
 * OfBizDelegator. createJWatcher builds the row from its arguments alone; it neither reads nor
 * updates the bean's own fields, and it does not set id. The no-argument constructor leaves the
 * delegator null, so setOfBizDelegator must be called before createJWatcher on such an instance.
 * The remaining getters and setters only read and write the fields.
 */
package com.tallania.plugin.jira.model;

import com.atlassian.jira.ofbiz.OfBizDelegator;

import java.sql.Timestamp;
import java.util.HashMap;

public class JWatcher
{
    /**
     * Used only by createJWatcher.
     */
    private OfBizDelegator ofBizDelegator;
    /**
     * Only setId changes this; creating a row does not fill it in.
     */
    private long id;
    private long object_type;
    private long object_operation;
    private long object_id;
    private String object_key;
    /**
     * JListenerInstance stores each interested user's name here, not just the assignee's.
     */
    private String assignee_id;
    private String description;
    private Timestamp operation_date;

    /**
     * Leaves ofBizDelegator null; createJWatcher needs it set first.
     */
    public JWatcher()
    {}

    public JWatcher(OfBizDelegator ofBizDelegator)
    {
        this.ofBizDelegator = ofBizDelegator;
    }

    public OfBizDelegator getOfBizDelegator()
    {
        return ofBizDelegator;
    }

    public void setOfBizDelegator(OfBizDelegator ofBizDelegator)
    {
        this.ofBizDelegator = ofBizDelegator;
    }

    /**
     * Each call inserts one row; nothing here checks for an existing row with the same values.
     */
    public void createJWatcher(long object_type, long object_operation, long object_id, String object_key, String assignee_id, String description, Timestamp operation_date) {
        HashMap map = new HashMap();
        // Map keys must match the "JWatcher" entity's field names; the long arguments are
        // autoboxed to Long.
        map.put("object_type", object_type);
        map.put("object_operation", object_operation);
        map.put("object_id", object_id);
        map.put("object_key", object_key);
        map.put("assignee_id", assignee_id);
        map.put("description", description);
        map.put("operation_date", operation_date);
        // The value returned by createValue is discarded, so this instance learns nothing about
        // the stored row.
        ofBizDelegator.createValue("JWatcher", map);

    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public long getObject_type()
    {
        return object_type;
    }

    public void setObject_type(long object_type)
    {
        this.object_type = object_type;
    }

    public long getObject_operation()
    {
        return object_operation;
    }

    public void setObject_operation(long object_operation)
    {
        this.object_operation = object_operation;
    }

    public long getObject_id()
    {
        return object_id;
    }

    public void setObject_id(long object_id)
    {
        this.object_id = object_id;
    }

    public String getAssignee_id()
    {
        return assignee_id;
    }

    public void setAssignee_id(String assignee_id)
    {
        this.assignee_id = assignee_id;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public Timestamp getOperation_date()
    {
        return operation_date;
    }

    public void setOperation_date(Timestamp operation_date)
    {
        this.operation_date = operation_date;
    }

    public String getObject_key()
    {
        return object_key;
    }

    public void setObject_key(String object_key)
    {
        this.object_key = object_key;
    }
}
