package com.tallania.plugin.jira;

import com.atlassian.jira.ComponentManager;
import com.atlassian.jira.event.issue.AbstractIssueEventListener;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.event.issue.IssueEventListener;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.watchers.WatcherManager;
import com.tallania.plugin.jira.model.JWatcher;
import com.tallania.plugin.jira.model.JWatcherType;
import com.tallania.plugin.jira.waf.JListenerBricks;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Records one JWatcher row per interested user for each issue event that has an operation mapping.
 */
public class JListenerInstance extends AbstractIssueEventListener implements IssueEventListener
{
    /**
     * Issue listener for recording updates
     *
     * @param issueEvent event to handle
     */
    public void workflowEvent(IssueEvent issueEvent)
    {
        int object_operation = JWatcherType.getObjectOperation(issueEvent);

        // Unmapped event types yield 0 and are ignored.
        if(object_operation > 0)
        {
            addWatch(issueEvent, object_operation);
        }
    }

    /**
     * Record a JWatcher entry for every user (assignee, reporter + JIRA watchers) that might be interested
     *
     * @param event the issue event
     * @param object_operation the operation recorded for the event
     */
    private void addWatch(IssueEvent event, int object_operation)
    {
        Issue issue = event.getIssue();
        Set<String> usernames = getUsernamesFromIssue(issue);
        // Taken once so every row for this event carries the same timestamp.
        Date operationDate = new Date();

        JWatcher jwatcher = new JWatcher(JListenerBricks.getOfBizDelegator());
        for(String userNameId : usernames)
        {
            // The assignee id may be null, e.g. on an unassigned issue, so null and empty names
            // are skipped.
            if(null != userNameId && userNameId.length() > 0)
            {
                // One row per distinct user; the description appends the acting user's full name
                // to the summary, or "Anonymous" for an event with no acting user.
                jwatcher.createJWatcher(
                        JWatcherType.ISSUES,
                        object_operation,
                        issue.getId(),
                        issue.getKey(),
                        userNameId,
                        issue.getSummary() + " Event by " + (null != event.getRemoteUser() ? event.getRemoteUser().getFullName() : "Anonymous"),
                        new Timestamp(operationDate.getTime())
                );
            }
        }
    }

    /**
     * Make a set of possible users interested
     *
     * @param issue the issue
     * @return user names of watchers, assignee and reporter
     */
    private Set<String> getUsernamesFromIssue(Issue issue)
    {
        // A set, so a user who is reporter, assignee and watcher at once still gets only one row.
        HashSet<String> usernames = new HashSet<String>();
        // Watchers are read only while watching is switched on; otherwise only assignee and
        // reporter are used.
        if(JListenerBricks.getApplicationProperties().getOption("jira.option.watching")) {
            WatcherManager watcherManager = ComponentManager.getInstance().getWatcherManager();
            usernames.addAll( watcherManager.getCurrentWatcherUsernames(issue.getGenericValue()));
        }
        usernames.add(issue.getAssigneeId());
        usernames.add(issue.getReporterId());
        return usernames;
    }
}
