/* Stand-in for the OFBiz entity engine's EntityConditionParam: the value bound to one ? (see README). */
package org.ofbiz.core.entity;

import org.ofbiz.core.entity.model.ModelField;

public class EntityConditionParam {
    private final ModelField modelField;
    private final Object fieldValue;

    public EntityConditionParam(ModelField modelField, Object fieldValue) {
        this.modelField = modelField;
        this.fieldValue = fieldValue;
    }

    public Object getFieldValue() {
        return fieldValue;
    }
}
