/* Stand-in for JIRA's PluggableFooter: a footer module's class (see README). */
package com.atlassian.jira.plugin.navigation;

import javax.servlet.http.HttpServletRequest;

public interface PluggableFooter {
    void init(FooterModuleDescriptor descriptor);

    String getFullFooterHtml(HttpServletRequest request);

    String getSmallFooterHtml(HttpServletRequest request);
}
