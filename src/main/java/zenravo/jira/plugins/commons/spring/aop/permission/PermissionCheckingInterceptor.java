/*
 * Enforces Jira group membership on calls to proxied beans. For each call it takes
 * RequiresJiraGroups from the most specific method, or failing that from the target class. The
 * logged-in user must satisfy at least one anyOf entry, meaning membership in every group that
 * entry lists, and must belong to each allOf group. A failed check throws SecurityException naming
 * what is missing; otherwise, or when no annotation is found, the call proceeds.
 */
package zenravo.jira.plugins.commons.spring.aop.permission;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.aop.support.AopUtils;
import org.springframework.stereotype.Component;

@Component
public class PermissionCheckingInterceptor implements MethodInterceptor {

    /**
     * ProxiedBeanPostProcessor keys this interceptor by this constant, so beans carrying the
     * annotation receive it as advice.
     */
    public static final Class<? extends Annotation> ANNOTATION_CLASS = RequiresJiraGroups.class;

    private final JiraAuthenticationContext jiraAuthenticationContext;
    private final GroupManager groupManager;

    public PermissionCheckingInterceptor(
            @ComponentImport final JiraAuthenticationContext jiraAuthenticationContext,
            @ComponentImport final GroupManager groupManager
    ) {
        this.jiraAuthenticationContext = jiraAuthenticationContext;
        this.groupManager = groupManager;
    }

    @Override
    public Object invoke(final MethodInvocation invocation) throws Throwable {

        final Class<?> targetClass = invocation.getThis().getClass();
        // The invoked method, possibly an interface method, is mapped to the implementation
        // class's method, so annotations placed on the implementation are seen.
        final Method method = AopUtils.getMostSpecificMethod(invocation.getMethod(), targetClass);
        RequiresJiraGroups requiresPermissions = method.getAnnotation(RequiresJiraGroups.class);

        // Method-level annotation takes precedence over the bean class's one
        if (requiresPermissions == null) {
            requiresPermissions = targetClass.getAnnotation(RequiresJiraGroups.class);
        }

        if (requiresPermissions != null) {

            if (requiresPermissions.anyOf().length == 0 && requiresPermissions.allOf().length == 0) {
                return invocation.proceed();
            }

            // With no anyOf entries the alternatives count as passed, and only allOf is checked.
            boolean anyGroupPassed = requiresPermissions.anyOf().length == 0;
            final StringBuilder missingGroups = new StringBuilder();

            for (final PermissionJiraGroup group : requiresPermissions.anyOf()) {

                boolean groupPassed = true;

                // Groups within one entry must all match, so the first group the user lacks fails
                // the entry; an entry with an empty value array passes.
                for (final String permission : group.value()) {
                    if (!checkGroupPermissions(permission)) {
                        groupPassed = false;
                        break;
                    }
                }

                if (groupPassed) {
                    anyGroupPassed = true;
                    break;
                } else {
                    if (missingGroups.length() > 0) {
                        missingGroups.append(" or ");
                    }
                    // Example: with anyOf {[a, b], [c]} and a user only in c, [a, b] fails at a
                    // and is recorded, then [c] passes and the loop stops; if [c] also failed, the
                    // message would read "[a, b] or [c]".
                    missingGroups.append("[").append(String.join(", ", group.value())).append("]");
                }

            }

            if (!anyGroupPassed) {
                throw new SecurityException(
                        "User does not have the required permissions in any group. Missing groups: " + missingGroups
                );
            }

            final StringBuilder missingPermissions = new StringBuilder();

            // Unlike anyOf, every allOf group is checked without stopping early, so the message
            // lists all missing groups, for example "x, z".
            for (final String permission : requiresPermissions.allOf()) {
                if (!checkGroupPermissions(permission)) {
                    if (missingPermissions.length() > 0) {
                        missingPermissions.append(", ");
                    }
                    missingPermissions.append(permission);
                }
            }

            if (missingPermissions.length() > 0) {
                throw new SecurityException(
                        "User does not have all of the required permissions. Missing permissions: " + missingPermissions
                );
            }

        }

        return invocation.proceed();

    }


    private boolean checkGroupPermissions(final String group) throws SecurityException {
        final ApplicationUser user = jiraAuthenticationContext.getLoggedInUser();
        // The logged-in user is fetched afresh on each check, and the group name is used exactly
        // as written in the annotation.
        return groupManager.isUserInGroup(user, group);
    }

}
