/*
 * Stand-in for the OFBiz entity engine's EntityExpr (see README): "field op value", or two
 * conditions joined by an operator.
 */
package org.ofbiz.core.entity;

import java.util.List;

import org.ofbiz.core.entity.model.ModelEntity;
import org.ofbiz.core.entity.model.ModelField;

public class EntityExpr extends EntityCondition {
    private final Object lhs;
    private final boolean leftUpper;
    private final EntityOperator operator;
    private final Object rhs;
    private final boolean rightUpper;

    public EntityExpr(String lhs, EntityOperator operator, Object rhs) {
        this(lhs, false, operator, rhs, false);
    }

    public EntityExpr(String lhs, boolean leftUpper, EntityOperator operator, Object rhs, boolean rightUpper) {
        this.lhs = lhs;
        this.leftUpper = leftUpper;
        this.operator = operator;
        this.rhs = rhs;
        this.rightUpper = rightUpper;
    }

    public EntityExpr(EntityCondition lhs, EntityOperator operator, EntityCondition rhs) {
        this.lhs = lhs;
        this.leftUpper = false;
        this.operator = operator;
        this.rhs = rhs;
        this.rightUpper = false;
    }

    public Object getLhs() {
        return lhs;
    }

    public EntityOperator getOperator() {
        return operator;
    }

    public Object getRhs() {
        return rhs;
    }

    public boolean isLUpper() {
        return leftUpper;
    }

    public boolean isRUpper() {
        return rightUpper;
    }

    public String makeWhereString(ModelEntity modelEntity, List entityConditionParams) {
        if (lhs instanceof EntityCondition) {
            return "(" + ((EntityCondition) lhs).makeWhereString(modelEntity, entityConditionParams) + ") " + operator
                    + " (" + ((EntityCondition) rhs).makeWhereString(modelEntity, entityConditionParams) + ")";
        }
        ModelField field = modelEntity.getField((String) lhs);
        String column = leftUpper ? "UPPER(" + field.getColName() + ")" : field.getColName();
        // A null value gives IS NULL whatever the operator here, whereas OFBiz writes IS NOT NULL
        // for NOT_EQUAL.
        if (rhs == null) {
            return column + " IS NULL";
        }
        entityConditionParams.add(new EntityConditionParam(field,
                rightUpper && rhs instanceof String ? ((String) rhs).toUpperCase() : rhs));
        // Any value, a collection too, binds as a single ?, unlike OFBiz, which writes one ? per
        // element for IN.
        return column + " " + operator + " ?";
    }
}
