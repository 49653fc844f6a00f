package com.tallania.plugin.jira.util;

import com.atlassian.jira.ComponentManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.util.velocity.DefaultVelocityRequestContextFactory;
import com.atlassian.jira.util.velocity.VelocityRequestContext;
import com.tallania.plugin.jira.waf.JListenerBricks;
import com.tallania.plugin.jira.waf.constants.Fields;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class HttpUtilities {

	private static final Logger log = Logger.getLogger(HttpUtilities.class);

	public static void jsonifyResponse(Object json, HttpServletResponse response) throws IOException {
		
		response.setContentType("application/json;charset=UTF-8");
		response.setHeader("Cache-Control", "no-cache");
		response.getWriter().write(json.toString());
	}

	/**
	 * 
	 * @param request
	 * @return return the command assigned in the request or null
	 */
	public static String getCommand(HttpServletRequest request) {
		return JListenerBricks.stringValueNullIfEmpty(request.getParameter(Fields.COMMAND));
	}

	public static String getParameter(final String paramName, final HttpServletRequest request) {
		if (paramName == null)
			return null;
		return JListenerBricks.stringValueNullIfEmpty(request.getParameter(paramName));
	}

	/**
	 * Get the int value assigned to the parameter. If not found use the defaultValue
	 * 
	 * @param paramName
	 * @param request
	 * @return
	 */
	public static int getParameterAsInt(String paramName, int defaultValue, HttpServletRequest request) {
		int intValue = defaultValue;
		final String stringValue = getParameter(paramName, request);
		if (null != stringValue) {
			try {
				intValue = Integer.parseInt(stringValue);
			} catch (NumberFormatException nFE) {
				intValue = defaultValue;
				log.error("Error on get int value parameter", nFE);
			}
		}

		return intValue;
	}

	/**
	 * Get the int value assigned to the parameter. If not found return 0
	 * 
	 * @param paramName
	 * @param request
	 * @return
	 */
	public static int getParameterAsInt(String paramName, HttpServletRequest request) {
		return getParameterAsInt(paramName, 0, request);
	}

	/**
	 * Retrieve all values assigned to the paramName. No conversion is made.
	 * 
	 * @param paramName
	 * @param request
	 * @return
	 */
	public static Collection getParameterValues(String paramName, HttpServletRequest request) {
		return getParameterValues(paramName, false, request);
	}

	/**
	 * Retrieve all values assigned to the paramName.
	 * 
	 * @param paramName
	 * @param request
	 * @return
	 */
	public static Collection getParameterValues(final String paramName, final boolean convertToLong,
			final HttpServletRequest request) {
		Collection params;
		if (convertToLong) {
			params = new ArrayList<Long>();
		} else {
			params = new ArrayList<String>();
		}

		final String[] paramValues = request.getParameterValues(paramName);

		if (null != paramValues && paramValues.length > 0) {
			for (String value : paramValues) {
				final String valueS = JListenerBricks.stringValueNullIfEmpty(value);
				if (null != valueS) {
					params.add(convertToLong ? Long.valueOf(valueS) : valueS);
				}
			}
		} else {
			return Collections.emptyList();
		}
		return params;
	}

	/**
	 * @return the base url
	 */
	public static String getBaseUrl() {
		final ApplicationProperties applicationProperties = ComponentManager.getInstance().getApplicationProperties();
		final VelocityRequestContext velocityRequestContext = new DefaultVelocityRequestContextFactory(
				applicationProperties).getJiraVelocityRequestContext();

		return velocityRequestContext.getBaseUrl();

	}

	/**
	 * cache the velocity request context
	 * 
	 * @param httpRequest
	 */
	public static void setRequestContext(final HttpServletRequest httpRequest) {
		DefaultVelocityRequestContextFactory.cacheVelocityRequestContext(httpRequest);
	}
}
