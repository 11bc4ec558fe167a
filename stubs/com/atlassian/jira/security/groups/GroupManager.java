// Stand-in for Jira's API, which no registry serves: the host answers group memberships.
package com.atlassian.jira.security.groups;

import com.atlassian.jira.user.ApplicationUser;

public interface GroupManager {

    boolean isUserInGroup(ApplicationUser user, String groupName);
}
