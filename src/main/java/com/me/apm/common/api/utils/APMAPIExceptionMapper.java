package com.me.apm.common.api.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

/**
 * Answers an APMAPIException of a REST call with its status and {"errorCode": ..., "errorMsg": ...}.
 */
@Provider
public class APMAPIExceptionMapper implements ExceptionMapper<APMAPIException>
{
    @Override
    public Response toResponse(APMAPIException e)
    {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("errorCode", e.getErrorCode());//No I18N
        error.put("errorMsg", e.getMessage());//No I18N
        return Response.status(e.getStatus()).entity(error).type(MediaType.APPLICATION_JSON_TYPE).build();
    }
}
