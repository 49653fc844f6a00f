/*
 * Static helpers that load a user's JWatcher records through an OfBizDelegator, turn the returned
 * GenericValue rows into JWatcher beans, and render those beans as JSON notification objects. The
 * usual path is getJwatcherList, then getJWatcherListFromGenericValue, then getMessagesJSON, which
 * calls getHeader and getLink for each entry. The remaining methods look up JIRA components
 * through ComponentManager or ManagerFactory on each call. The class holds no mutable state, only
 * a logger and the constant entity and column names.
 */
package com.tallania.plugin.jira.waf;

import com.atlassian.core.ofbiz.CoreFactory;
import com.atlassian.jira.ComponentManager;
import com.atlassian.jira.ManagerFactory;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.customfields.converters.DateTimePickerConverter;
import com.atlassian.jira.ofbiz.DefaultOfBizDelegator;
import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.util.EasyList;
import com.atlassian.jira.util.json.JSONArray;
import com.atlassian.jira.util.json.JSONException;
import com.atlassian.jira.util.json.JSONObject;
import com.atlassian.plugin.webresource.WebResourceManager;
import com.opensymphony.user.User;
import com.tallania.plugin.jira.entity.JListenerEntityExpr;
import com.tallania.plugin.jira.entity.JListenerEntityOperator;
import com.tallania.plugin.jira.model.JWatcher;
import com.tallania.plugin.jira.model.JWatcherType;
import com.tallania.plugin.jira.util.HttpUtilities;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.ofbiz.core.entity.EntityCondition;
import org.ofbiz.core.entity.EntityExpr;
import org.ofbiz.core.entity.EntityOperator;
import org.ofbiz.core.entity.GenericValue;

public class JListenerBricks {

	private static final Logger log = Logger.getLogger(JListenerBricks.class);

	/**
	 * Entity and column names used both for the query criteria and for reading rows back, so they
	 * must match the stored JWatcher entity definition.
	 */
	private static final String ENTITY_NAME = "JWatcher";

	private static final String FIELD_ID = "id";

	private static final String ASSIGNEE_ID = "assignee_id";

	private static final String DESCRIPTION = "description";

	private static final String OBJECT_ID = "object_id";

	private static final String OBJECT_KEY = "object_key";

	private static final String OBJECT_OPERATION = "object_operation";

	private static final String OBJECT_TYPE = "object_type";

	private static final String OPERATION_DATE = "operation_date";

	/**
	 * Copies each column of one row into a new JWatcher, one setter per column, with no validation
	 * or defaults.
	 */
	public static JWatcher getJWatcherFromGenericValue(GenericValue gValue) {
		JWatcher jWatcher = new JWatcher();
		jWatcher.setId(gValue.getLong(FIELD_ID));
		jWatcher.setAssignee_id(gValue.getString(ASSIGNEE_ID));
		jWatcher.setDescription(gValue.getString(DESCRIPTION));
		jWatcher.setObject_id(gValue.getLong(OBJECT_ID));
		jWatcher.setObject_key(gValue.getString(OBJECT_KEY));
		jWatcher.setObject_operation(gValue.getLong(OBJECT_OPERATION));
		jWatcher.setObject_type(gValue.getLong(OBJECT_TYPE));
		jWatcher.setOperation_date(gValue.getTimestamp(OPERATION_DATE));
		return jWatcher;
	}

	/**
	 * Remove a {@link com.tallania.plugin.jira.model.JWatcher} from database.
	 * 
	 * @param id
	 *            The {@link com.tallania.plugin.jira.model.JWatcher} id.
	 * @param ofb
	 *            A dependency to a OfBizDelegator object.
	 * @return The record count removed.
	 */
	public static int removeJWatcher(Long id, OfBizDelegator ofb) {
		// Criteria holding only the id, so removeByAnd deletes rows whose id equals the given
		// value and returns how many it removed.
		Map<String, Object> criteria = new HashMap<String, Object>();
		criteria.put(FIELD_ID, id);
		return ofb.removeByAnd(ENTITY_NAME, criteria);
	}

	/**
	 * Convenience form with no exclusions and maxRows of -1, which means no row limit.
	 */
	public static List<GenericValue> getJwatcherList(User user, OfBizDelegator ofb) {
		return getJwatcherList(user, null, -1, ofb);
	}

	public static List<GenericValue> getJwatcherList(User user, Collection<Long> excludeIds, int maxRows, OfBizDelegator ofb) {
		// Rows are matched on assignee_id equal to the user's name.
		EntityCondition userCondition = new EntityExpr(ASSIGNEE_ID, EntityOperator.EQUALS, user.getName());
		EntityCondition condition = null;
		// The NOT IN clause is added only when there are ids to exclude; a null or empty
		// collection leaves just the user condition.
		if (excludeIds != null && !excludeIds.isEmpty()) {
			EntityCondition excludeIdsClause = new JListenerEntityExpr(FIELD_ID, JListenerEntityOperator.NOT_IN, excludeIds);
			condition = new EntityExpr(userCondition, EntityOperator.AND, excludeIdsClause);
		} else {
			condition = userCondition;
		}
		log.debug(condition.toString());
		// Sorted by operation_date ascending, so any later truncation keeps the oldest entries.
		List<GenericValue> jWatcherList = ofb.findByCondition(ENTITY_NAME, condition, null, EasyList.build(OPERATION_DATE + " ASC"));

		// A negative maxRows means no limit. For example, maxRows 5 with 8 rows returns the first
		// 5, and maxRows 0 with any rows returns an empty view; the returned subList is backed by
		// the query result.
		if (maxRows > -1 && !jWatcherList.isEmpty() && jWatcherList.size() > maxRows) {
			return jWatcherList.subList(0, maxRows);
		}

		return jWatcherList;
	}

	/**
	 * A null input yields an empty list; otherwise the result keeps the input's order.
	 */
	public static List<JWatcher> getJWatcherListFromGenericValue(List<GenericValue> jWatcherList) {
		List<JWatcher> watchList = new LinkedList<JWatcher>();
		if (null != jWatcherList) {
			for (GenericValue gValue : jWatcherList) {
				watchList.add(JListenerBricks.getJWatcherFromGenericValue(gValue));
			}
		}
		return watchList;
	}

	public static User getLoggedUser() {
		return getAuthenticationContext().getUser();
	}

	public static JiraAuthenticationContext getAuthenticationContext() {
		return (JiraAuthenticationContext) ComponentManager.getComponentInstanceOfType(JiraAuthenticationContext.class);
	}

	public static WebResourceManager getWebResourceManager() {
		return ComponentManager.getInstance().getWebResourceManager();
	}

	/**
	 * Normalises blank input: "" and null both give null, while "a" is returned unchanged.
	 */
	public static String stringValueNullIfEmpty(String value) {
		String stringValue = null;
		if (null != value && value.length() > 0) {
			stringValue = value;
		}
		return stringValue;
	}

	/**
	 * Builds one JSON object per JWatcher; the callDelete flag fills both "sticky" and
	 * "callDelete". A null list gives an empty array, and a JSONException stops the loop, leaving
	 * only the objects added before it.
	 */
	public static JSONArray getMessagesJSON(List<JWatcher> list, boolean callDelete) {
		JSONArray messagesArray = new JSONArray();
		if (null != list) {
			try {
				for (JWatcher message : list) {
					JSONObject notification = new JSONObject();
					notification.put("message", message.getDescription());
					notification.put("header", getHeader(message));
					notification.put("sticky", callDelete);
					notification.put("link", getLink(message));
					notification.put("linkTitle", "Show Issue " + message.getObject_key());
					notification.put("callDelete", callDelete);
					notification.put("id", message.getId());
					messagesArray.put(notification);
					log.debug(notification.toString());
				}
			} catch (JSONException e) {
				log.error("error on getMessagesJSON", e);
			}
		}
		return messagesArray;
	}

	/**
	 * Builds the issue URL from the base URL, "/browse/" and the object key.
	 */
	private static String getLink(JWatcher message) {
		return HttpUtilities.getBaseUrl() + "/browse/" + message.getObject_key();
	}

	/**
	 * The checks are independent ifs, so the last matching constant wins. An operation that
	 * matches none leaves the header empty with no date, while ISSUES_CLOSED gives "Issue Closed
	 * on " followed by the formatted operation date.
	 */
	private static String getHeader(JWatcher message) {
		String header = "";
		long operation = message.getObject_operation();
		if (JWatcherType.ISSUES_ASSIGNED == operation) {
			header = "Issue Assigned";
		}
		if (JWatcherType.ISSUES_CLOSED == operation) {
			header = "Issue Closed";
		}
		if (JWatcherType.ISSUES_COMMENTED == operation) {
			header = "Issue Commented";
		}
		if (JWatcherType.ISSUES_CREATED == operation) {
			header = "Issue Created";
		}
		if (JWatcherType.ISSUES_DELETED == operation) {
			header = "Issue Deleted";
		}
		if (JWatcherType.ISSUES_REOPENED == operation) {
			header = "Issue Reopened";
		}
		if (JWatcherType.ISSUES_RESOLVED == operation) {
			header = "Issue Resolved";
		}
		if (header.length() > 0) {
			header += " on " + dateToString(message.getOperation_date());
		}
		return header;
	}

	/**
	 * Wraps the core generic delegator in a new DefaultOfBizDelegator on every call.
	 */
	public static OfBizDelegator getOfBizDelegator() {
		return new DefaultOfBizDelegator(CoreFactory.getGenericDelegator());
	}

	/**
	 * Formats with JIRA's date-time picker converter, built from the current authentication
	 * context.
	 */
	public static String dateToString(Date date) {
		return new DateTimePickerConverter(JListenerBricks.getAuthenticationContext()).getString(date);
	}

	public static ApplicationProperties getApplicationProperties() {
		return ManagerFactory.getApplicationProperties();
	}
}
