/* Stand-in for the OFBiz entity engine's checked GenericEntityException (see README). */
package org.ofbiz.core.entity;

public class GenericEntityException extends Exception {
    public GenericEntityException(String message) {
        super(message);
    }

    public GenericEntityException(Throwable cause) {
        super(cause);
    }
}
