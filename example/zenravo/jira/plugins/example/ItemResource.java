/*
 * Serves ItemService under the items path as JSON: GET returns the service's list, and POST hands
 * the service a body that bean validation has already checked.
 */
package zenravo.jira.plugins.example;

import zenravo.jira.plugins.commons.exception.JiraPluginException;

import java.util.List;

import javax.validation.Valid;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * The example plugin's REST resource; failures reach the client through the library's mappers.
 */
@Path("items")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class ItemResource {

    private final ItemService itemService;

    /**
     * Takes the service as given; the host passes the bean from its Spring context, so both calls
     * go through the group guard.
     */
    public ItemResource(final ItemService itemService) {
        this.itemService = itemService;
    }

    @GET
    public List<ItemService.Item> list() {
        return itemService.list();
    }

    @POST
    public ItemService.Item add(@Valid final ItemService.Item item) throws JiraPluginException {
        return itemService.add(item);
    }
}
