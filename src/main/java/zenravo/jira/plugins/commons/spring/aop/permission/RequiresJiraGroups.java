/*
 * Runtime annotation read by PermissionCheckingInterceptor on methods or classes; @Inherited
 * passes a class-level use on to subclasses. Both lists default to empty, which imposes no group
 * requirement.
 */
package zenravo.jira.plugins.commons.spring.aop.permission;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
@Inherited
@Documented
public @interface RequiresJiraGroups {

    PermissionJiraGroup[] anyOf() default {};
    String[] allOf() default {};

}
