/*
 * Extends the OFBiz EntityExpr so that a NOT_IN expression on a named field renders its own SQL
 * fragment, while every other operator or left-hand form is left to the superclass. For NOT_IN, a
 * collection right side becomes a parenthesised list with one placeholder per element, a single
 * value becomes one placeholder, and a null right side becomes an IS NOT NULL test. Bind values go
 * into the caller's parameter list in the same order as the placeholders. The constructors only
 * pass their arguments to EntityExpr.
 */
package com.tallania.plugin.jira.entity;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.ofbiz.core.entity.EntityCondition;
import org.ofbiz.core.entity.EntityConditionParam;
import org.ofbiz.core.entity.EntityExpr;
import org.ofbiz.core.entity.EntityOperator;
import org.ofbiz.core.entity.model.ModelEntity;
import org.ofbiz.core.entity.model.ModelField;

/**
 * Entity expression that builds the where clause for the NOT_IN operator itself.
 */
public class JListenerEntityExpr extends EntityExpr
{
    public JListenerEntityExpr(String lhs, EntityOperator operator, Object rhs) {
        super(lhs, operator, rhs);
    }

    public JListenerEntityExpr(String lhs, boolean upper, EntityOperator operator, Object rhs, boolean rupper) {
        super(lhs, upper, operator, rhs, rupper);
    }

    public JListenerEntityExpr(EntityCondition lhs, EntityOperator operator, EntityCondition rhs) {
        super(lhs, operator, rhs);
    }

    /**
     * Returns the fragment and, as a side effect, appends one EntityConditionParam per placeholder
     * to entityConditionParams; the caller binds them in list order.
     */
    public String makeWhereString(ModelEntity modelEntity, List entityConditionParams)
    {
        StringBuffer whereStringBuffer = new StringBuffer();

        // Only a String left side names a field; condition-against-condition expressions fall
        // through to the superclass.
        if (JListenerEntityOperator.NOT_IN.equals(this.getOperator()) && getLhs() instanceof String)
        {
            ModelField field = modelEntity.getField((String) getLhs());
            // An unknown field name fails at query build time rather than producing bad SQL.
            if (field == null)
                throw new IllegalArgumentException("ModelField with field name " + getLhs() + " not found");

            // No parameters are added on this path.
            if (this.getRhs() == null)
            {
                // a null right hand side becomes "IS NOT NULL"
                if (JListenerEntityOperator.NOT_IN.equals(this.getOperator()))
                {
                    whereStringBuffer.append(field.getColName());
                    whereStringBuffer.append(" IS NOT NULL ");
                }
            }
            else
            {
                // UPPER on the column pairs with isRUpper, which uppercases String values, for a
                // case-insensitive comparison.
                if (this.isLUpper())
                {
                    whereStringBuffer.append("UPPER(" + field.getColName() + ")");
                }
                else
                {
                    whereStringBuffer.append(field.getColName());
                }
                whereStringBuffer.append(' ');
                // The operator's toString supplies the SQL keyword placed between column and list.
                whereStringBuffer.append(this.getOperator().toString());
                whereStringBuffer.append(' ');

                whereStringBuffer.append('(');
                // Example: a right side of [a, b, c] renders "col <op> (?, ?, ?) " and adds three
                // params; an empty collection renders "col <op> () " with none.
                if (this.getRhs() instanceof Collection) {
                    for (Iterator rhsIter = ((Collection) this.getRhs()).iterator(); rhsIter.hasNext();) {
                        Object inObj = rhsIter.next();
                        whereStringBuffer.append('?');
                        if (rhsIter.hasNext()) {
                            whereStringBuffer.append(", ");
                        }
                        // Only String elements are uppercased; other types are bound unchanged.
                        if (this.isRUpper() && inObj instanceof String) {
                            inObj = ((String) inObj).toUpperCase();
                        }
                        entityConditionParams.add(new EntityConditionParam(field, inObj));
                    }
                } else {
                    // A single value still sits inside parentheses, as "col <op> ( ? ) ".
                    whereStringBuffer.append(" ? ");
                    entityConditionParams.add(new EntityConditionParam(field, this.isRUpper() && this.getRhs() instanceof String? ((String) this.getRhs()).toUpperCase(): this.getRhs()));
                }
                whereStringBuffer.append(") ");
            }
            return whereStringBuffer.toString();
        }

        return super.makeWhereString(modelEntity, entityConditionParams);
    }
}
