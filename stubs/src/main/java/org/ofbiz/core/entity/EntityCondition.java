/* Stand-in for the OFBiz entity engine's EntityCondition (see README). */
package org.ofbiz.core.entity;

import java.util.List;

import org.ofbiz.core.entity.model.ModelEntity;

public abstract class EntityCondition {
    /** Writes this condition as SQL with a ? per value, adding an EntityConditionParam per ? to the list. */
    public abstract String makeWhereString(ModelEntity modelEntity, List entityConditionParams);
}
