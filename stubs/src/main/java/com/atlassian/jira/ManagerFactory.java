/* Stand-in for JIRA's ManagerFactory (see README). */
package com.atlassian.jira;

import com.atlassian.jira.config.properties.ApplicationProperties;

public class ManagerFactory {
    public static ApplicationProperties getApplicationProperties() {
        return ComponentManager.getInstance().getApplicationProperties();
    }
}
