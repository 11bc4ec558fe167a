package zenravo.jira.plugins.commons.dto;

import java.util.Date;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * The JSON body that a REST client gets for a failed call; the stack trace is never part of it.
 */
@Getter
@SuperBuilder
public class ErrorDto {

    private final int status;
    private final String error;
    private final Date timestamp;

}
