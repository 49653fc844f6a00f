/*
 * Checked JIRA exception for storage failures; its four constructors each pass the message and
 * cause straight to JiraException.
 */
package com.tallania.plugin.jira.waf;

import com.atlassian.jira.JiraException;

/**
 * A custom storage exception.
 */
public class StorageException extends JiraException {

	public StorageException() {
	}

	public StorageException(String msg) {
		super(msg);
	}

	public StorageException(Exception e) {
		super(e);
	}

	public StorageException(String msg, Exception e) {
		super(msg, e);
	}
}
