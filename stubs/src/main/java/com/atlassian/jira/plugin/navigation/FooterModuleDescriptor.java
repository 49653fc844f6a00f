/* Stand-in for JIRA's FooterModuleDescriptor: the host hands one to each footer's init (see README). */
package com.atlassian.jira.plugin.navigation;

public class FooterModuleDescriptor {
}
