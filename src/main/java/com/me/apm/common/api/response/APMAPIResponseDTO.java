package com.me.apm.common.api.response;

/**
 * The body of a successful REST answer: {"data": ...}.
 */
public class APMAPIResponseDTO
{
    private Object data;

    public Object getData()
    {
        return data;
    }

    public void setData(Object data)
    {
        this.data = data;
    }
}
