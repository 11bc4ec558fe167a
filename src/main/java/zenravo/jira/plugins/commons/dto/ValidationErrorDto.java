package zenravo.jira.plugins.commons.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * An ErrorDto that also tells the client which fields failed validation, one entry per violation.
 */
@Getter
@SuperBuilder
public class ValidationErrorDto extends ErrorDto {

    /**
     * A list, not a map: two violations on the same field are both reported.
     */
    private final List<FieldError> fieldErrors = new ArrayList<>();

    public void setFieldError(final String field, final String message, final Object invalidValue) {
        fieldErrors.add(new FieldError(field, message, invalidValue));
    }

    public record FieldError(String field, String message, Object invalidValue) {
    }

}
