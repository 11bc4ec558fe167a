/*
 * One anyOf alternative: Jira group names that the user must all belong to.
 */
package zenravo.jira.plugins.commons.spring.aop.permission;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface PermissionJiraGroup {

    String[] value();

}
