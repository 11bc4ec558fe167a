/*
 * Plugin exception extending JiraException; each of its four constructors passes its message, its
 * cause or both unchanged to the matching superclass constructor.
 */
package zenravo.jira.plugins.commons.exception;

import com.atlassian.jira.JiraException;

public class JiraPluginException extends JiraException {

    public JiraPluginException() {
        super();
    }

    public JiraPluginException(final String message) {
        super(message);
    }

    public JiraPluginException(final Throwable throwable) {
        super(throwable);
    }

    public JiraPluginException(final String message, final Throwable throwable) {
        super(message, throwable);
    }
}
