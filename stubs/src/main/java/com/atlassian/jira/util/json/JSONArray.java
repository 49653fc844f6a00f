/* Stand-in for JIRA's JSONArray, on org.json (see README). */
package com.atlassian.jira.util.json;

public class JSONArray extends org.json.JSONArray {
}
