// Stand-in for Jira's API, which no registry serves: a Jira user, known here by name only.
package com.atlassian.jira.user;

public interface ApplicationUser {

    String getName();
}
