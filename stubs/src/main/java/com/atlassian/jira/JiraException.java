/* Stand-in for JIRA's checked JiraException (see README). */
package com.atlassian.jira;

public class JiraException extends Exception {
    public JiraException() {
    }

    public JiraException(String message) {
        super(message);
    }

    public JiraException(Throwable cause) {
        super(cause);
    }

    public JiraException(String message, Throwable cause) {
        super(message, cause);
    }
}
