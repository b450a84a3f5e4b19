/*
 * Turns the request bean into a map with Jackson, so fields are looked up by their JSON property
 * names, then checks the always-required fields in array order and after them each conditional
 * rule; the first empty field found stops the check with a 400.
 */
package com.me.apm.common.api.request.validation;

import java.util.Collection;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.apm.common.api.response.APMAPIErrorCodesImpl;
import com.me.apm.common.api.utils.APMAPIException;

/**
 * Checks that a request carries its mandatory fields: those always needed, and those needed when
 * another field has a given value (key "field=value", case ignored).
 */
public class APMRequestValidator
{
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static void validateParams(Object params, String[] mandatoryFields, Map<String, String[]> conditionalMandatoryFields) throws APMAPIException
    {
        if (params == null)
        {
            throw missing("request body");//No I18N
        }
        // A field the bean serializes as null, or does not have, comes back as null and so counts
        // as empty.
        @SuppressWarnings("unchecked")
        Map<String, Object> fields = MAPPER.convertValue(params, Map.class);
        for (String field : mandatoryFields)
        {
            if (isEmpty(fields.get(field)))
            {
                throw missing(field);
            }
        }
        if (conditionalMandatoryFields == null)
        {
            return;
        }
        for (Map.Entry<String, String[]> condition : conditionalMandatoryFields.entrySet())
        {
            // Limit 2 splits "authType=oauth" into authType and oauth; a key without "=" gives one
            // part and its rule never applies.
            String[] fieldAndValue = condition.getKey().split("=", 2);
            Object value = fields.get(fieldAndValue[0]);
            if (value != null && fieldAndValue.length == 2 && String.valueOf(value).equalsIgnoreCase(fieldAndValue[1]))
            {
                for (String field : condition.getValue())
                {
                    if (isEmpty(fields.get(field)))
                    {
                        throw missing(field);
                    }
                }
            }
        }
    }

    private static boolean isEmpty(Object value)
    {
        // Blank strings and empty collections count as missing; numbers and booleans never do, so
        // a timeout of 0 passes.
        return value == null || String.valueOf(value).trim().isEmpty() || (value instanceof Collection && ((Collection<?>) value).isEmpty());
    }

    private static APMAPIException missing(String field)
    {
        // E.g. a missing url gives code MANDATORY_FIELD_MISSING and message "Mandatory field
        // missing: url".
        return new APMAPIException(APMAPIErrorCodesImpl.MANDATORY_FIELD_MISSING.getErrorCode(), "Mandatory field missing: " + field);//No I18N
    }
}
