/*
 * Serves AJAX calls about the logged-in user's watcher records. GET and POST both reach one
 * dispatcher, which reads the command parameter and caches the request context. It then runs
 * either a find or a delete. A find loads the user's watcher entities through the OfBiz delegator,
 * converts them to JWatcher objects, can remove them, and writes them back as JSON. A delete
 * passes one object id to JListenerBricks.removeJWatcher. Both changing actions first pass the
 * mayChange check.
 */
package com.tallania.plugin.jira.servlet;

import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.opensymphony.user.User;
import com.tallania.plugin.jira.model.JWatcher;
import com.tallania.plugin.jira.util.HttpUtilities;
import com.tallania.plugin.jira.waf.JListenerBricks;
import com.tallania.plugin.jira.waf.constants.Commands;
import com.tallania.plugin.jira.waf.constants.Fields;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.ofbiz.core.entity.GenericValue;

public class JListenerServlet extends HttpServlet {

	private static final Logger log = Logger.getLogger(JListenerServlet.class);

	public void doPost(HttpServletRequest request, HttpServletResponse response) {
		execute(request, response);
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) {
		// A GET shares the POST dispatch, but mayChange still reads the real method, so a GET can
		// list watchers and never deletes or auto-removes them.
		doPost(request, response);
	}

	private void execute(HttpServletRequest request, HttpServletResponse response) {

		final String command = HttpUtilities.getCommand(request);
		HttpUtilities.setRequestContext(request);

		// getCommand turns an empty value into null, so a missing, empty or unknown command
		// matches neither branch and nothing is written to the response.
		if (Commands.FIND.equals(command)) {
			cmdFind(request, response);
		} else if (Commands.DELETE.equals(command) && mayChange(request)) {
			cmdDelete(request, response);
		}
	}

	/**
	 * Deleting and auto-removing change data, so they run only for a POST with the X-Requested-With
	 * header that the plugin's script sets and a page of another site cannot send.
	 */
	private static boolean mayChange(HttpServletRequest request) {
		return "POST".equals(request.getMethod()) && "XMLHttpRequest".equals(request.getHeader("X-Requested-With"));
	}

	/**
	 * Physical delete the watcher with OBJ_ID id.
	 * 
	 * @param request
	 * @param response
	 */
	private void cmdDelete(HttpServletRequest request, HttpServletResponse response) {
		try {
			final User user = JListenerBricks.getLoggedUser();

			if (null != user) {
				final String objId = HttpUtilities.getParameter(Fields.OBJECT_ID, request);
				if (null != objId) {
					final OfBizDelegator ofb = JListenerBricks.getOfBizDelegator();
					// A non-numeric id makes Long.valueOf throw NumberFormatException, which the
					// catch below only logs; the client gets no error status.
					JListenerBricks.removeJWatcher(Long.valueOf(objId), ofb);
				}
			} else {
				log.debug("logged user in JListenerServlet.cmdDelete is null");
			}
		} catch (Exception e) {
			log.error("error on cmdDelete", e);
		}
	}

	/**
	 * Find the watchers of the logged user and, if requested, remove them
	 * 
	 * @param request
	 * @param response
	 */
	private void cmdFind(HttpServletRequest request, HttpServletResponse response) {

		List<JWatcher> watchList = null;
		// Both the flag and mayChange must hold. For example, a GET with the auto-remove flag set
		// to the TRUE value still only lists.
		final boolean autoRemove = Fields.TRUE.equals(HttpUtilities.getParameter(Fields.AUTO_REMOVE, request)) && mayChange(request);

		try {
			final OfBizDelegator ofb = JListenerBricks.getOfBizDelegator();
			final User user = JListenerBricks.getLoggedUser();

			if (null == user) {
				log.debug("logged user in JListenerServlet.cmdFind is null");
				// Returns with an empty body and the container's default status.
				return;
			}

			// Notification values are parsed as Long ids to exclude. A non-numeric value throws
			// here, and the catch below answers with status 500.
			final Collection excludeIds = HttpUtilities.getParameterValues(Fields.NOTIFICATION, true, request);
			// Is -1 when the parameter is absent or not an integer.
			final int maxRows = HttpUtilities.getParameterAsInt(Fields.MAX_ROWS, -1, request);

			final List<GenericValue> jWatcherList = JListenerBricks.getJwatcherList(user, excludeIds, maxRows, ofb);

			watchList = JListenerBricks.getJWatcherListFromGenericValue(jWatcherList);

			/*
			 * remove the returned watchers
			 */
			if (autoRemove) {
				// Removes exactly the entities that were just converted, so the JSON below
				// describes the rows that were deleted.
				ofb.removeAll(jWatcherList);
			}
		} catch (Exception e) {
			log.error("error on cmdFind", e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}

		try {
			// Passes false as the second argument whenever the listed records were removed in this
			// request.
			HttpUtilities.jsonifyResponse(JListenerBricks.getMessagesJSON(watchList, !autoRemove), response);
		} catch (IOException e) {
			log.error("error on write json string in response", e);
		} catch (Exception e) {
			log.error("error on write json string in response", e);
		}
	}
}
