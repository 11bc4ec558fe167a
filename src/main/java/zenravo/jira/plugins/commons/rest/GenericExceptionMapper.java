/*
 * Turns an exception that reaches the JAX-RS layer into a 500 response with a JSON ErrorDto body
 * holding the status code, the exception message and the current time. Under JAX-RS rules a more
 * specific mapper, such as ValidationErrorMapper for ConstraintViolationException, takes
 * precedence over this one.
 */
package zenravo.jira.plugins.commons.rest;

import zenravo.jira.plugins.commons.dto.ErrorDto;

import java.util.Date;

import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Provider
public class GenericExceptionMapper implements ExceptionMapper<Exception> {

    private static final Logger log = LoggerFactory.getLogger(GenericExceptionMapper.class);

    @Context
    Request request;

    @Override
    public Response toResponse(Exception e) {
        // The stack trace is logged here because the response body carries only getMessage(),
        // which may be null.
        log.error("Unhandled exception while processing REST request", e);
        return Response
                .status(Response.Status.INTERNAL_SERVER_ERROR)
                .entity(ErrorDto.builder()
                        .status(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode())
                        .error(e.getMessage())
                        .timestamp(new Date())
                        .build())
                .type(MediaType.APPLICATION_JSON_TYPE)
                .build();

    }

}
