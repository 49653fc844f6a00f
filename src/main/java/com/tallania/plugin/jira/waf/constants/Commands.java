/*
 * Command name constants, each built by prefixing "CMD_" to the command word.
 */
package com.tallania.plugin.jira.waf.constants;

/**
 * Command names.
 */
public interface Commands {

	public static final String COMMAND_PREFIX = "CMD_";

	public static final String FIND = COMMAND_PREFIX + "FIND";

	public static final String DELETE = COMMAND_PREFIX + "DELETE";

}
