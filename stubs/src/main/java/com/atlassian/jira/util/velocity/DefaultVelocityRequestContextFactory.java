/*
 * Stand-in for JIRA's DefaultVelocityRequestContextFactory (see README): keeps the base URL of the
 * current thread's request, scheme://host:port/contextPath.
 */
package com.atlassian.jira.util.velocity;

import com.atlassian.jira.config.properties.ApplicationProperties;

import javax.servlet.http.HttpServletRequest;

public class DefaultVelocityRequestContextFactory {
    private static final ThreadLocal<String> baseUrl = new ThreadLocal<>();

    /**
     * Ignores the properties: with no cached request the base URL is null, unlike JIRA's
     * configured fallback.
     */
    public DefaultVelocityRequestContextFactory(ApplicationProperties applicationProperties) {
    }

    public static void cacheVelocityRequestContext(HttpServletRequest request) {
        baseUrl.set(request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
                + request.getContextPath());
    }

    public VelocityRequestContext getJiraVelocityRequestContext() {
        String url = baseUrl.get();
        return () -> url;
    }
}
