// Stand-in for Jira's API, which no registry serves: the host hands in the logged-in user.
package com.atlassian.jira.security;

import com.atlassian.jira.user.ApplicationUser;

public interface JiraAuthenticationContext {

    ApplicationUser getLoggedInUser();
}
