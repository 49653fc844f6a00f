/*
 * Stand-in for JIRA's ApplicationProperties (see README): a system property of the key's name wins,
 * else jira-application.properties from the classpath.
 */
package com.atlassian.jira.config.properties;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class ApplicationProperties {
    private final Properties defaults = new Properties();

    public ApplicationProperties() {
        try (InputStream in = getClass().getResourceAsStream("/jira-application.properties")) {
            defaults.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getString(String key) {
        return System.getProperty(key, defaults.getProperty(key));
    }

    public boolean getOption(String key) {
        return Boolean.parseBoolean(getString(key));
    }
}
