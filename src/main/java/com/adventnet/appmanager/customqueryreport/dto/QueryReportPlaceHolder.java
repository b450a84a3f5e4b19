package com.adventnet.appmanager.customqueryreport.dto;

/**
 * A placeholder of a query report's query (such as a date range) with the value it takes.
 */
public class QueryReportPlaceHolder
{
    private String name;
    private String value;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
