package com.tallania.plugin.jira.entity;

import org.ofbiz.core.entity.EntityOperator;

/**
 * Operators that the entity engine lacks; JListenerEntityExpr writes their where clause itself.
 */
public class JListenerEntityOperator extends EntityOperator
{
    public static final JListenerEntityOperator NOT_IN = new JListenerEntityOperator(100, "NOT IN");

    public JListenerEntityOperator(int id, String code)
    {
        super(id, code);
    }
}
