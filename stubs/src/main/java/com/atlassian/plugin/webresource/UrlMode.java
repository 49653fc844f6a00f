/* Stand-in for the plugin framework's UrlMode (see README). */
package com.atlassian.plugin.webresource;

public enum UrlMode {
    AUTO
}
