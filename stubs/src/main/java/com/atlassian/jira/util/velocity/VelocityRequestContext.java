/* Stand-in for JIRA's VelocityRequestContext (see README). */
package com.atlassian.jira.util.velocity;

public interface VelocityRequestContext {
    String getBaseUrl();
}
