/*
 * Builds one Spring context for every test, with a fixed user, a GroupManager that answers from
 * the static groups set, the library's components from a scan, and the test beans. Each test sets
 * the caller's groups through as, calls a bean taken from the context, and checks the result or
 * the text of the SecurityException.
 */
package zenravo.jira.plugins.commons.spring.aop.permission;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.groups.GroupManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.aop.support.AopUtils;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The guard as the plugin's Spring context joins it: the library's components come from a scan.
 */
class PermissionCheckingInterceptorTest {

    /**
     * The current caller's groups, read live by the GroupManager bean, so as rewrites it before
     * each call.
     */
    private static final Set<String> groups = new HashSet<>();
    private static AnnotationConfigApplicationContext context;

    /**
     * Needs a and b, or c, and d in every case; methods without their own annotation get this
     * rule.
     */
    @RequiresJiraGroups(anyOf = {@PermissionJiraGroup({"a", "b"}), @PermissionJiraGroup("c")}, allOf = "d")
    public static class Guarded {

        public String call() {
            return "ok";
        }

        // Replaces the class rule: x and y are needed, and d is not.
        @RequiresJiraGroups(allOf = {"x", "y"})
        public String own() {
            return "ok";
        }

        @RequiresJiraGroups
        public String open() {
            return "ok";
        }
    }

    /**
     * Only the method is annotated, yet the bean is still proxied; the test fetches it by its
     * Supplier interface.
     */
    public static class GuardedSupplier implements Supplier<String> {

        @Override
        @RequiresJiraGroups(allOf = "d")
        public String get() {
            return "ok";
        }
    }

    public static class Plain {
    }

    public static class Base {

        public String inherited() {
            return "ok";
        }
    }

    /**
     * The annotation sits on the subclass only, so inherited, declared in Base, is still checked
     * for d.
     */
    @RequiresJiraGroups(allOf = "d")
    public static class GuardedChild extends Base {
    }

    @BeforeAll
    static void start() {
        context = new AnnotationConfigApplicationContext();
        // Three nested lambdas: the bean supplier, the authentication context, and the user it
        // returns, always named user.
        context.registerBean(JiraAuthenticationContext.class, () -> () -> () -> "user");
        context.registerBean(GroupManager.class, () -> (user, group) -> groups.contains(group));
        // Scanned before refresh so that the library's components exist when the test beans are
        // created and wrapped.
        context.scan("zenravo.jira.plugins.commons");
        context.register(Guarded.class, GuardedSupplier.class, Plain.class, GuardedChild.class);
        context.refresh();
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    private static String denial(final Supplier<String> call, final String... memberOf) {
        return assertThrows(SecurityException.class, () -> as(call, memberOf)).getMessage();
    }

    /**
     * Clears first so that no group leaks from an earlier call; with no names given, the user has
     * no groups.
     */
    private static String as(final Supplier<String> call, final String... memberOf) {
        groups.clear();
        groups.addAll(List.of(memberOf));
        return call.get();
    }

    @Test
    void anyOfIsAnOrOfAndsAndAllOfIsNeededToo() {
        final Guarded bean = context.getBean(Guarded.class);
        // With a and c, c meets anyOf but d is missing; with a and d, d is there but [a, b] lacks
        // b and [c] lacks c.
        assertTrue(denial(bean::call, "a", "c").endsWith("Missing permissions: d"));
        assertTrue(denial(bean::call, "a", "d").endsWith("Missing groups: [a, b] or [c]"));
        assertEquals("ok", as(bean::call, "c", "d"));
        assertEquals("ok", as(bean::call, "a", "b", "d"));
    }

    @Test
    void methodLevelAnnotationWinsAndAllOfNamesEveryMissingGroup() {
        final Guarded bean = context.getBean(Guarded.class);
        // c and d would pass the class rule, but own's rule applies, and both x and y are named.
        assertTrue(denial(bean::own, "c", "d").endsWith("Missing permissions: x, y"));
        assertEquals("ok", as(bean::own, "x", "y"));
    }

    @Test
    void emptyAnnotationDoesNotRestrict() {
        assertEquals("ok", as(context.getBean(Guarded.class)::open));
    }

    @Test
    void beanBehindAnInterfaceProxyIsChecked() {
        @SuppressWarnings("unchecked")
        final Supplier<String> bean = context.getBean(Supplier.class);
        assertTrue(denial(bean::get).endsWith("Missing permissions: d"));
        assertEquals("ok", as(bean, "d"));
    }

    @Test
    void methodInheritedByAGuardedClassIsChecked() {
        assertTrue(denial(context.getBean(GuardedChild.class)::inherited).endsWith("Missing permissions: d"));
    }

    @Test
    void beanWithoutAnnotationIsNotProxied() {
        assertFalse(AopUtils.isAopProxy(context.getBean(Plain.class)));
        assertTrue(AopUtils.isAopProxy(context.getBean(Guarded.class)));
    }
}
