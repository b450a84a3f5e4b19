package com.calvodex.appmanager.amazon.constants;

/**
 * How a value of an AWS answer is found or what it stands for, in the monitor definitions.
 */
public enum AmazonCustomTypes
{
    /** A path in an XML answer. */
    XML_PATH,
    /** A JSONPath in a JSON answer. */
    JSON_PATH,
    /** The region the request went to. */
    REGION,
    /** The resource's ARN. */
    ARN,
    /** The resource's name, taken from its ARN. */
    RESOURCE_NAME_FROM_ARN,
    /** A fixed value. */
    CONSTANT,
    /** Worked out by a method of the monitor's util class. */
    CUSTOM,
    /** The monitor's primary argument (its identifier). */
    MONITOR_PRIMARY_ARGUMENT,
    /** A setting of the monitor. */
    MONITOR_PROPS,
    /** The answer of the list request. */
    LIST_API,
    /** The answer of the get request. */
    GET_API,
    /** An XML list answer read as a set of nodes. */
    NODE_SET,
    /** Child nodes of an XML node. */
    CHILD_XML_NODE,
    /** A JSON list answer read as objects. */
    LIST_JSON_OBJECTS,
    /** A JSON array of items. */
    JSON_ARRAY_LIST,
    /** A JSON value that may be an array or one object. */
    JSON_ARRAY_OR_JSON_OBJECT,
    /** Each listed resource is described by its own request. */
    DESCRIBE_EACH_RESOURCE_FROM_LIST_JSON,
    /** The listed resources are described by one request. */
    DESCRIBE_BULK_RESOURCE_FROM_LIST_JSON
}
