package zenravo.jira.plugins.example;

import zenravo.jira.plugins.commons.exception.JiraPluginException;
import zenravo.jira.plugins.commons.spring.aop.permission.PermissionJiraGroup;
import zenravo.jira.plugins.commons.spring.aop.permission.RequiresJiraGroups;

import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;

import org.springframework.stereotype.Component;

/**
 * The example plugin's guarded bean: adding needs developers and testers, or admins, and users
 * in every case; listing needs users only.
 */
@Component
@RequiresJiraGroups(anyOf = {@PermissionJiraGroup({"developers", "testers"}), @PermissionJiraGroup("admins")},
        allOf = "users")
public class ItemService {

    private final List<Item> items = new ArrayList<>();

    @RequiresJiraGroups(allOf = "users")
    public synchronized List<Item> list() {
        return new ArrayList<>(items);
    }

    public synchronized Item add(final Item item) throws JiraPluginException {
        if (items.stream().anyMatch(existing -> existing.name.equals(item.name))) {
            throw new JiraPluginException("Item already exists: " + item.name);
        }
        items.add(item);
        return item;
    }

    /**
     * The JSON body of an item; the constraints are checked by bean validation on the REST call.
     */
    public static class Item {

        @NotBlank
        public String name;

        @Min(1)
        public int count;
    }
}
