/* Stand-in for JIRA's JSONObject, on org.json (see README). */
package com.atlassian.jira.util.json;

public class JSONObject extends org.json.JSONObject {
}
