package com.me.dc.common.api.utils;

import com.me.dc.common.api.response.DCAPIResponse;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/** Answers a DCAPIException thrown by a controller with its status and JSON error body. */
@Provider
public class DCAPIExceptionMapper implements ExceptionMapper<DCAPIException>
{
    @Override
    public Response toResponse(DCAPIException exception)
    {
        return DCAPIResponse.dcErrorResponse(exception);
    }
}
