/* Stand-in for JIRA's IssueEvent (see README). */
package com.atlassian.jira.event.issue;

import com.atlassian.jira.issue.Issue;
import com.opensymphony.user.User;

public class IssueEvent {
    private final Issue issue;
    private final User remoteUser;
    private final Long eventTypeId;

    public IssueEvent(Issue issue, User remoteUser, Long eventTypeId) {
        this.issue = issue;
        this.remoteUser = remoteUser;
        this.eventTypeId = eventTypeId;
    }

    public Issue getIssue() {
        return issue;
    }

    public User getRemoteUser() {
        return remoteUser;
    }

    public Long getEventTypeId() {
        return eventTypeId;
    }
}
