/*
 * Builds footer HTML that holds only the resource tags this plugin's web resources add to a page,
 * and only when a user is logged in. Both footer variants go through requireResource, which gets
 * the resource manager and current user from JListenerBricks, logs any exception and returns an
 * empty string. The tags are found by rendering the included resources twice, before and after
 * requiring the plugin's resource, and keeping only the lines that are new, in output order.
 */
package com.tallania.plugin.jira;

import com.atlassian.jira.plugin.navigation.FooterModuleDescriptor;
import com.atlassian.jira.plugin.navigation.PluggableFooter;
import com.atlassian.plugin.webresource.UrlMode;
import com.atlassian.plugin.webresource.WebResourceManager;
import com.opensymphony.user.User;
import com.tallania.plugin.jira.waf.JListenerBricks;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class JListenerFooter implements PluggableFooter
{
    final private static Logger log = Logger.getLogger(JListenerFooter.class);

    /**
     * Set by init; the footer methods shown do not read it.
     */
    private FooterModuleDescriptor descriptor;

    public void init(FooterModuleDescriptor footerModuleDescriptor)
    {
        this.descriptor = footerModuleDescriptor;
    }

    /**
     * The full footer is the same markup as the small one.
     */
    public String getFullFooterHtml(HttpServletRequest httpServletRequest) {
        return getSmallFooterHtml(httpServletRequest);
    }

    public String getSmallFooterHtml(HttpServletRequest request) {
        return requireResource();
    }

    /**
     * Yields "" when nobody is logged in or when anything throws, so a resource problem leaves the
     * footer empty rather than failing the page.
     */
    private String requireResource() {
        String resources = "";
        try {
            WebResourceManager webResourceManager = JListenerBricks.getWebResourceManager();
            User user = JListenerBricks.getLoggedUser();
            if (null != user) {
                resources = requireResource(webResourceManager);
                log.debug("Call require resource for JListenerFooter.");
            }
        } catch (Exception e) {
            log.warn("Error requiring webresource. All properties may not be available", e);
        }

        return resources;
    }

    /**
     * Returns only the resource tags added by requiring the plugin's resources.
     */
    private String requireResource(WebResourceManager webResourceManager)
    {
        StringBuffer sb = new StringBuffer();
        StringWriter writer = new StringWriter();
        // First snapshot of rendered resource tags, taken before this plugin's resource is
        // required, so it can be subtracted from the second snapshot below.
        webResourceManager.includeResources(writer, UrlMode.AUTO);
        // A HashSet is enough here because this set is only used for membership checks in
        // removeAll.
        Set<String> origResources = new HashSet<String>(Arrays.asList(writer.toString().split("\n")));
        webResourceManager.requireResource("com.tallania.plugin.jira.jlistener:jlistener-resources");
        writer = new StringWriter();
        webResourceManager.includeResources(writer, UrlMode.AUTO);
        // LinkedHashSet keeps the tags in rendered order and collapses repeated lines.
        Set<String> newResources = new LinkedHashSet<String>(Arrays.asList(writer.toString().split("\n")));
        // Example: before {a, b}, after {a, b, c} leaves just {c}, the tag this plugin's resource
        // added.
        newResources.removeAll(origResources);
        for(Iterator<String> it = newResources.iterator(); it.hasNext();)
        {
            // Each kept tag ends with a newline; an empty difference yields "".
            sb.append(it.next()).append("\n");
        }

        return sb.toString();
    }
}
