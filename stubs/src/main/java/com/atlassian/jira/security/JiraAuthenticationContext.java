/* Stand-in for JIRA's JiraAuthenticationContext: the user of the current thread's request (see README). */
package com.atlassian.jira.security;

import com.opensymphony.user.User;

public class JiraAuthenticationContext {
    private final ThreadLocal<User> user = new ThreadLocal<>();

    public User getUser() {
        return user.get();
    }

    public void setUser(User user) {
        this.user.set(user);
    }
}
