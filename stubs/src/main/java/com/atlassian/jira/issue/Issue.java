/* Stand-in for JIRA's Issue: the fields that listeners read (see README). */
package com.atlassian.jira.issue;

import java.util.Map;

import org.ofbiz.core.entity.GenericValue;

public class Issue {
    private final Long id;
    private final String key;
    private final String summary;
    private final String assigneeId;
    private final String reporterId;

    public Issue(Long id, String key, String summary, String assigneeId, String reporterId) {
        this.id = id;
        this.key = key;
        this.summary = summary;
        this.assigneeId = assigneeId;
        this.reporterId = reporterId;
    }

    public Long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getSummary() {
        return summary;
    }

    public String getAssigneeId() {
        return assigneeId;
    }

    public String getReporterId() {
        return reporterId;
    }

    /**
     * Builds a fresh GenericValue of only id and key, unlike JIRA, whose issue value holds every
     * issue field.
     */
    public GenericValue getGenericValue() {
        return new GenericValue("Issue", Map.of("id", id, "key", key));
    }
}
