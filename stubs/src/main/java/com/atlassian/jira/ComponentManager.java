/* Stand-in for JIRA's ComponentManager: the one instance of each JIRA component (see README). */
package com.atlassian.jira;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.watchers.WatcherManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.plugin.webresource.WebResourceManager;

public class ComponentManager {
    private static final ComponentManager instance = new ComponentManager();

    private final WatcherManager watcherManager = new WatcherManager();
    private final WebResourceManager webResourceManager = new WebResourceManager();
    private final ApplicationProperties applicationProperties = new ApplicationProperties();
    private final JiraAuthenticationContext authenticationContext = new JiraAuthenticationContext();

    public static ComponentManager getInstance() {
        return instance;
    }

    /**
     * Only these four components are known here, and any other type gives null, where JIRA's
     * container holds many more.
     */
    public static Object getComponentInstanceOfType(Class<?> type) {
        for (Object component : new Object[] {instance.watcherManager, instance.webResourceManager,
                instance.applicationProperties, instance.authenticationContext}) {
            if (type.isInstance(component)) {
                return component;
            }
        }
        return null;
    }

    public WatcherManager getWatcherManager() {
        return watcherManager;
    }

    public WebResourceManager getWebResourceManager() {
        return webResourceManager;
    }

    public ApplicationProperties getApplicationProperties() {
        return applicationProperties;
    }
}
