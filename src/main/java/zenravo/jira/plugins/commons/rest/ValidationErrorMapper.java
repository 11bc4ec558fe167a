/*
 * Turns bean-validation failures into 400 responses. toResponse hands the violation set to
 * buildValidationErrorDto, which builds one ValidationErrorDto with a fixed "Validation error"
 * message and adds one field error per violation.
 */
package zenravo.jira.plugins.commons.rest;

import zenravo.jira.plugins.commons.dto.ValidationErrorDto;

import java.util.Date;
import java.util.Set;
import java.util.stream.StreamSupport;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class ValidationErrorMapper implements ExceptionMapper<ConstraintViolationException> {

    @Override
    public Response toResponse(final ConstraintViolationException e) {
        // No media type is set here, so the content type is left to JAX-RS content negotiation.
        return Response.status(Response.Status.BAD_REQUEST).entity(buildValidationErrorDto(e.getConstraintViolations())).build();
    }

    /**
     * Example: a violation with path create.arg1.summary, message "must not be blank" and value ""
     * is reduced to its last node and recorded under field summary. A violation whose path has no
     * nodes is dropped, because the reduce then yields an empty result.
     */
    private ValidationErrorDto buildValidationErrorDto(final Set<ConstraintViolation<?>> constraintViolations) {

        // The timestamp is taken once, so every field error in a response shares it.
        final ValidationErrorDto errorDto = ValidationErrorDto.builder()
                .status(Response.Status.BAD_REQUEST.getStatusCode())
                .error("Validation error")
                .timestamp(new Date())
                .build();

        // Each violation is reported under the last node of its property path
        constraintViolations.forEach(
                violation -> StreamSupport
                        .stream(violation.getPropertyPath().spliterator(), false)
                        .reduce((first, second) -> second)
                        .ifPresent(
                                pathNode -> errorDto.setFieldError(
                                        pathNode.getName(),
                                        violation.getMessage(),
                                        violation.getInvalidValue()
                                )
                        ));

        return errorDto;
    }

}
