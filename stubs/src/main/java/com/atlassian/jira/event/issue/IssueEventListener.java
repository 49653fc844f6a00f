/* Stand-in for JIRA's IssueEventListener (see README). */
package com.atlassian.jira.event.issue;

public interface IssueEventListener {
    void workflowEvent(IssueEvent event);
}
