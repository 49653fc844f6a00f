/* Stand-in for JIRA's WatcherManager: the names of each issue's watchers, in memory (see README). */
package com.atlassian.jira.issue.watchers;

import com.opensymphony.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ofbiz.core.entity.GenericValue;

public class WatcherManager {
    /**
     * Kept only in memory here, unlike JIRA, which stores watchers in its database.
     */
    private final Map<Long, Set<String>> watchers = new HashMap<>();

    public synchronized void startWatching(User user, GenericValue issue) {
        watchers.computeIfAbsent(issue.getLong("id"), id -> new LinkedHashSet<>()).add(user.getName());
    }

    public synchronized List<String> getCurrentWatcherUsernames(GenericValue issue) {
        return new ArrayList<>(watchers.getOrDefault(issue.getLong("id"), Set.of()));
    }
}
