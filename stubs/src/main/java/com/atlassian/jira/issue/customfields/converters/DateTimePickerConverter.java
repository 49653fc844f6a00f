/* Stand-in for JIRA's DateTimePickerConverter: dates as dd/MMM/yy hh:mm a (see README). */
package com.atlassian.jira.issue.customfields.converters;

import com.atlassian.jira.security.JiraAuthenticationContext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimePickerConverter {
    public DateTimePickerConverter(JiraAuthenticationContext authenticationContext) {
    }

    public String getString(Date value) {
        return new SimpleDateFormat("dd/MMM/yy hh:mm a", Locale.ENGLISH).format(value);
    }
}
