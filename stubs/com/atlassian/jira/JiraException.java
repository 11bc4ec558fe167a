// Stand-in for Jira's API, which no registry serves: Jira's checked exception, message and cause only.
package com.atlassian.jira;

public class JiraException extends Exception {

    public JiraException() {
        super();
    }

    public JiraException(final String message) {
        super(message);
    }

    public JiraException(final Throwable throwable) {
        super(throwable);
    }

    public JiraException(final String message, final Throwable throwable) {
        super(message, throwable);
    }
}
