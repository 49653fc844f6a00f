/*
 * Drives JListenerInstance.workflowEvent directly with IssueEvents built from stub issues and
 * users, then reads the JWatcher rows it leaves back through the delegator and JListenerBricks.
 * Each test starts from an empty JWatcher table and ends with the watching option cleared, so a
 * test that turns watching off cannot leak into the next. Rows are checked by user through
 * rowsByUser, and row counts are asserted separately wherever duplicates per user would matter.
 */
package com.tallania.plugin.jira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.atlassian.jira.ComponentManager;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.opensymphony.user.User;
import com.tallania.plugin.jira.waf.JListenerBricks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.ofbiz.core.entity.GenericValue;

import standin.StandInUsers;

/**
 * Issue events recorded by the listener as JIRA calls it, and read back and removed through JListenerBricks.
 */
public class JListenerInstanceTest
{
    private final OfBizDelegator ofb = JListenerBricks.getOfBizDelegator();
    private final User fred = StandInUsers.getUser("fred");

    @Before
    public void removeAllRows()
    {
        // Clears the JWatcher table before each test, so the counts and key sets below see only
        // this test's events.
        ofb.removeByAnd("JWatcher", new HashMap<String, Object>());
    }

    @After
    public void watchingOn()
    {
        // The stub ApplicationProperties reads a system property before its classpath default, so
        // clearing it restores the default that watchersGetNoRowWhileWatchingIsOff overrides.
        System.clearProperty("jira.option.watching");
    }

    private void fire(long type, Issue issue) throws InterruptedException
    {
        // Calls the listener as the host would, with fred as the acting user and the given event
        // type id.
        new JListenerInstance().workflowEvent(new IssueEvent(issue, fred, type));
        // Rows are ordered by their time, so each event gets a time of its own.
        Thread.sleep(5);
    }

    private Map<String, GenericValue> rowsByUser()
    {
        Map<String, GenericValue> rows = new HashMap<String, GenericValue>();
        for (GenericValue row : ofb.findByCondition("JWatcher", null, null, null))
        {
            // Keyed by assignee_id, so two rows for one user collapse into one entry here; the
            // tests count rows directly where that matters.
            rows.put(row.getString("assignee_id"), row);
        }
        return rows;
    }

    @Test
    public void createdEventStoresOneRowPerInterestedUser() throws Exception
    {
        // Assignee barney and reporter fred, plus watchers wilma and barney, give three distinct
        // users; barney is both assignee and watcher, yet the count below shows he gets one row.
        Issue issue = new Issue(20001L, "TST-1", "Broken build", "barney", "fred");
        ComponentManager.getInstance().getWatcherManager().startWatching(StandInUsers.getUser("wilma"), issue.getGenericValue());
        ComponentManager.getInstance().getWatcherManager().startWatching(StandInUsers.getUser("barney"), issue.getGenericValue());
        fire(1, issue);

        Map<String, GenericValue> rows = rowsByUser();
        assertEquals(3, ofb.findByCondition("JWatcher", null, null, null).size());
        assertEquals(Set.of("barney", "fred", "wilma"), rows.keySet());
        GenericValue row = rows.get("wilma");
        assertEquals("TST-1", row.getString("object_key"));
        assertEquals(Long.valueOf(20001), row.getLong("object_id"));
        // Event type 1 is stored with object_type 10 and object_operation 11.
        assertEquals(Long.valueOf(10), row.getLong("object_type"));
        assertEquals(Long.valueOf(11), row.getLong("object_operation"));
        // The description joins the issue summary with the acting user's full name.
        assertEquals("Broken build Event by Fred Flintstone", row.getString("description"));

        // Event type 2 on the same issue leaves the count at three, so it adds no rows for these
        // users.
        fire(2, issue);
        assertEquals(3, ofb.findByCondition("JWatcher", null, null, null).size());
    }

    @Test
    public void eventWithNoActingUserIsRecordedAsAnonymous()
    {
        // A null remote user is recorded as Anonymous; with barney as both assignee and reporter,
        // barney holds the only row read here.
        new JListenerInstance().workflowEvent(new IssueEvent(new Issue(20004L, "TST-4", "Spam", "barney", "barney"), null, 1L));
        assertEquals("Spam Event by Anonymous", rowsByUser().get("barney").getString("description"));
    }

    @Test
    public void watchersGetNoRowWhileWatchingIsOff() throws Exception
    {
        // With the watching option false, wilma's watch gives her no row, and only barney, as
        // assignee and reporter, gets one.
        System.setProperty("jira.option.watching", "false");
        Issue issue = new Issue(20002L, "TST-2", "Slow page", "barney", "barney");
        ComponentManager.getInstance().getWatcherManager().startWatching(StandInUsers.getUser("wilma"), issue.getGenericValue());
        fire(3, issue);

        assertEquals(Set.of("barney"), rowsByUser().keySet());
    }

    @Test
    public void rowsReadOldestFirstLeavingOutIdsUpToALimitAndRemoved() throws Exception
    {
        Issue issue = new Issue(20003L, "TST-3", "Typo", "fred", "fred");
        // Types 1, 6 and 4 in that order; the sleep in fire gives each row its own time, so the
        // order read below is fixed.
        fire(1, issue);
        fire(6, issue);
        fire(4, issue);

        // Rows come back oldest first, so the operations follow the firing order, 11, 15 then 13,
        // rather than their sorted values.
        List<GenericValue> all = JListenerBricks.getJwatcherList(fred, ofb);
        assertEquals(3, all.size());
        assertEquals(Long.valueOf(11), all.get(0).getLong("object_operation"));
        assertEquals(Long.valueOf(15), all.get(1).getLong("object_operation"));
        assertEquals(Long.valueOf(13), all.get(2).getLong("object_operation"));

        // Leaving out the oldest row's id and capping the result at one row leaves only the
        // second-oldest row.
        List<GenericValue> rest = JListenerBricks.getJwatcherList(fred, List.of(all.get(0).getLong("id")), 1, ofb);
        assertEquals(1, rest.size());
        assertEquals(all.get(1).getLong("id"), rest.get(0).getLong("id"));
        // wilma gets no rows, so the list holds only the given user's rows.
        assertTrue(JListenerBricks.getJwatcherList(StandInUsers.getUser("wilma"), ofb).isEmpty());

        // Removal by id reports one row removed, and fred is left with two.
        assertEquals(1, JListenerBricks.removeJWatcher(all.get(1).getLong("id"), ofb));
        assertEquals(2, JListenerBricks.getJwatcherList(fred, ofb).size());
    }
}
