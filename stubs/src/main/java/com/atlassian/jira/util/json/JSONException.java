/* Stand-in for JIRA's JSONException, on org.json (see README). */
package com.atlassian.jira.util.json;

public class JSONException extends org.json.JSONException {
    public JSONException(String message) {
        super(message);
    }
}
