/*
 * Converts issue event type ids into the operation codes stored with watcher rows. The
 * NOTIFICATION_* constants are the event type ids matched in getObjectOperation; ISSUES is the
 * object type code and the other ISSUES_* values are operation codes. Only the deleted, created,
 * assigned, closed, commented, reopened and resolved events are mapped; updated, moved, work-log,
 * work-start, work-stop and generic events, and any id outside 1–13, give 0.
 */
package com.tallania.plugin.jira.model;

import com.atlassian.jira.event.issue.IssueEvent;

public class JWatcherType
{
    /**
     * These must stay final compile-time constants because the switch uses them as case labels.
     */
    public static final int NOTIFICATION_ISSUE_CREATED = 1;
    public static final int NOTIFICATION_ISSUE_UPDATED = 2;
    public static final int NOTIFICATION_ISSUE_ASSIGNED = 3;
    public static final int NOTIFICATION_ISSUE_RESOLVED = 4;
    public static final int NOTIFICATION_ISSUE_CLOSED = 5;
    public static final int NOTIFICATION_ISSUE_COMMENTED = 6;
    public static final int NOTIFICATION_ISSUE_REOPENED = 7;
    public static final int NOTIFICATION_ISSUE_DELETED = 8;
    public static final int NOTIFICATION_ISSUE_MOVED = 9;
    public static final int NOTIFICATION_ISSUE_WORKLOGGED = 10;
    public static final int NOTIFICATION_ISSUE_WORKSTARTED = 11;
    public static final int NOTIFICATION_ISSUE_WORKSTOPPED = 12;
    public static final int NOTIFICATION_ISSUE_GENERICEVENT = 13;

    /**
     * These codes overlap the NOTIFICATION_* numbers but belong to a different code space; every
     * operation code is above zero, which callers rely on to tell a mapped event from 0.
     */
    public static int ISSUES = 10;
    public static int ISSUES_CREATED = 11;
    public static int ISSUES_ASSIGNED = 12;
    public static int ISSUES_RESOLVED = 13;
    public static int ISSUES_CLOSED = 14;
    public static int ISSUES_COMMENTED = 15;
    public static int ISSUES_DELETED = 16;
    public static int ISSUES_REOPENED = 17;

    public static int getObjectOperation(IssueEvent issueEvent)
    {
        // events without a mapping yield 0 and are not recorded
        int object_operation = 0;

        // intValue unboxes the Long event type id, so a null id throws NullPointerException here.
        switch(issueEvent.getEventTypeId().intValue())
        {
            case NOTIFICATION_ISSUE_DELETED:
                object_operation = ISSUES_DELETED;
                break;
            case NOTIFICATION_ISSUE_CREATED:
                object_operation = ISSUES_CREATED;
                break;
            case NOTIFICATION_ISSUE_ASSIGNED:
                object_operation = ISSUES_ASSIGNED;
                break;
            case NOTIFICATION_ISSUE_CLOSED:
                object_operation = ISSUES_CLOSED;
                break;
            case NOTIFICATION_ISSUE_COMMENTED:
                object_operation = ISSUES_COMMENTED;
                break;
            case NOTIFICATION_ISSUE_REOPENED:
                object_operation = ISSUES_REOPENED;
                break;
            // Example: a resolved event, id 4, maps to operation 13.
            case NOTIFICATION_ISSUE_RESOLVED:
                object_operation = ISSUES_RESOLVED;
                break;
        }

        return object_operation;
    }
}
