package zenravo.jira.plugins.example;

import zenravo.jira.plugins.commons.rest.GenericExceptionMapper;
import zenravo.jira.plugins.commons.rest.ValidationErrorMapper;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.HttpHeaders;

import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The start: plays Jira's part and no more. It hands the plugin the logged-in user and the group
 * memberships, scans the plugin's components as the plugin's Spring scanner would, and serves
 * the mappers and the example resource as Jira's REST module would. Sign-in is Jira's, so the
 * HTTP Basic user name is taken as is, with no password check.
 */
public final class ExampleHost {

    private static final Logger log = LoggerFactory.getLogger(ExampleHost.class);
    /**
     * The user that the current request names; each request is served on one thread.
     */
    private static final ThreadLocal<ApplicationUser> loggedInUser = new ThreadLocal<>();

    private ExampleHost() {
    }

    /**
     * Arguments: a port, then memberships as user=group,group.
     */
    public static void main(final String[] args) {
        final Map<String, Set<String>> memberships = new HashMap<>();
        for (final String membership : Arrays.copyOfRange(args, 1, args.length)) {
            final String[] parts = membership.split("=", 2);
            memberships.put(parts[0], Set.of(parts[1].split(",")));
        }

        final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.registerBean(JiraAuthenticationContext.class, () -> loggedInUser::get);
        context.registerBean(GroupManager.class, () -> (user, group) ->
                user != null && memberships.getOrDefault(user.getName(), Set.of()).contains(group));
        context.scan("zenravo.jira.plugins");
        context.refresh();

        final ResourceConfig resources = new ResourceConfig()
                .register((ContainerRequestFilter) request -> loggedInUser.set(basicUser(
                        request.getHeaderString(HttpHeaders.AUTHORIZATION))))
                .register(GenericExceptionMapper.class)
                .register(ValidationErrorMapper.class)
                .register(new ItemResource(context.getBean(ItemService.class)));
        final URI uri = URI.create("http://localhost:" + args[0] + "/");
        JdkHttpServerFactory.createHttpServer(uri, resources);
        log.info("Serving {}items for {}", uri, memberships.keySet());
    }

    private static ApplicationUser basicUser(final String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        final String credentials = new String(Base64.getDecoder().decode(authorization.substring(6)),
                StandardCharsets.UTF_8);
        final String name = credentials.split(":", 2)[0];
        return () -> name;
    }
}
