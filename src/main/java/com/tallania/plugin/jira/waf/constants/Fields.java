/*
 * Constant parameter names and the "yes"/"no" strings used to read commands, object ids, flags and
 * row limits.
 */
package com.tallania.plugin.jira.waf.constants;

/**
 * Field names and values.
 */
public interface Fields {

	public static final String COMMAND = "CM";

	public static final String OBJECT_ID = "OBJ_ID";

	public static final String TRUE = "yes";

	public static final String FALSE = "no";

	public static final String AUTO_REMOVE = "AUTO_REMOVE";

	public static final String NOTIFICATION = "NOTIFICATION";

	public static final String MAX_ROWS = "MAX_ROWS";

}
