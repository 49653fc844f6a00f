/* Stand-in for JIRA's AbstractIssueEventListener: the base class of issue listeners (see README). */
package com.atlassian.jira.event.issue;

public abstract class AbstractIssueEventListener implements IssueEventListener {
}
