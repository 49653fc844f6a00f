/* Stand-in for the OFBiz entity engine's EntityOperator (see README). */
package org.ofbiz.core.entity;

public class EntityOperator {
    /**
     * Only EQUALS and AND are defined here; OFBiz defines more operators, such as OR.
     */
    public static final EntityOperator EQUALS = new EntityOperator(1, "=");
    public static final EntityOperator AND = new EntityOperator(2, "AND");

    private final int id;
    private final String code;

    public EntityOperator(int id, String code) {
        this.id = id;
        this.code = code;
    }

    public String toString() {
        return code;
    }
}
