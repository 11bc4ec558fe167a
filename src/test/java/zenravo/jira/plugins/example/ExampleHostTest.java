/*
 * Starts the example host with alice in developers, testers and users and bob in users only, then
 * checks each HTTP answer as status and body. All calls share one server and one item list, so
 * their order matters: the listing expects only bolt, and the last post needs bolt already stored.
 */
package zenravo.jira.plugins.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

/**
 * The example's start over HTTP: the guard, both mappers and JiraPluginException as a client sees them.
 */
class ExampleHostTest {

    private static final String BOLT = "{\"name\":\"bolt\",\"count\":3}";

    @Test
    void servesTheFourAnswers() throws Exception {
        final int port;
        // Port 0 lets the system pick a free port; the socket is closed so the host can bind that
        // port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // main returns once the server is created, so requests can follow at once.
        ExampleHost.main(new String[] {String.valueOf(port), "alice=developers,testers,users", "bob=users"});
        final String items = "http://localhost:" + port + "/items";

        assertEquals("200 " + BOLT, call(items, "alice", BOLT));
        assertEquals("200 [" + BOLT + "]", call(items, "alice", null));

        // bob is in users but in neither alternative, so the guard refuses him and the client gets
        // a 500 ErrorDto.
        final String denied = call(items, "bob", "{\"name\":\"nut\",\"count\":1}");
        assertTrue(denied.startsWith("500 {\"status\":500,\"error\":\"User does not have the required permissions "
                + "in any group. Missing groups: [developers, testers] or [admins]\",\"timestamp\":"), denied);
        assertFalse(denied.contains("at zenravo"), denied);

        // A blank name and a count of 0 both fail before the service runs; each violation gets its
        // own fieldErrors entry, in no asserted order.
        final String invalid = call(items, "alice", "{\"name\":\" \",\"count\":0}");
        assertTrue(invalid.startsWith("400 {\"status\":400,\"error\":\"Validation error\""), invalid);
        assertTrue(invalid.contains("{\"field\":\"count\",\"message\":\"must be greater than or equal to 1\","
                + "\"invalidValue\":0}"), invalid);
        assertTrue(invalid.contains("{\"field\":\"name\",\"message\":\"must not be blank\",\"invalidValue\":\" \"}"),
                invalid);

        // Passes the guard and validation, but add finds bolt already stored and throws.
        assertTrue(call(items, "alice", BOLT).startsWith("500 {\"status\":500,\"error\":\"Item already exists: bolt\""));
    }

    /**
     * GET without a body, POST with one; answers "status body".
     */
    private static String call(final String uri, final String user, final String body) throws Exception {
        // Sends the user with an empty password, as the name then a colon; the host keeps only the
        // part before the colon.
        final String basic = Base64.getEncoder().encodeToString((user + ":").getBytes(StandardCharsets.UTF_8));
        final HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(uri))
                .header("Authorization", "Basic " + basic)
                .header("Content-Type", "application/json");
        final HttpResponse<String> response = HttpClient.newHttpClient().send(
                body == null ? request.GET().build() : request.POST(HttpRequest.BodyPublishers.ofString(body)).build(),
                HttpResponse.BodyHandlers.ofString());
        return response.statusCode() + " " + response.body();
    }
}
