/*
 * Stand-in for the plugin framework's WebResourceManager (see README): the web resources that the
 * current thread's request requires, written as tags.
 */
package com.atlassian.plugin.webresource;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class WebResourceManager {
    private final Map<String, List<String>> resourceNames = new ConcurrentHashMap<>();
    private final ThreadLocal<String> contextPath = new ThreadLocal<>();
    private final ThreadLocal<Set<String>> required = ThreadLocal.withInitial(LinkedHashSet::new);

    /** Called by the host for each web-resource module of a plugin descriptor. */
    public void addWebResource(String moduleKey, List<String> names) {
        resourceNames.put(moduleKey, names);
    }

    /** Called by the host when a request starts. */
    public void beginRequest(String contextPath) {
        this.contextPath.set(contextPath);
        required.get().clear();
    }

    public void requireResource(String moduleKey) {
        required.get().add(moduleKey);
    }

    public void includeResources(Writer writer, UrlMode urlMode) {
        PrintWriter out = new PrintWriter(writer);
        for (String moduleKey : required.get()) {
            for (String name : resourceNames.getOrDefault(moduleKey, List.of())) {
                String url = contextPath.get() + "/download/resources/" + moduleKey + "/" + name;
                out.println(name.endsWith(".css") ? "<link type=\"text/css\" rel=\"stylesheet\" href=\"" + url + "\">"
                        : "<script type=\"text/javascript\" src=\"" + url + "\"></script>");
            }
        }
        out.flush();
    }
}
