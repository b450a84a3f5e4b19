// Stands in for the monitoring agent's RabbitMQ constants (com.calvodex.eum.rabbitmq.datacollection.RabbitMQConstants).
package com.calvodex.eum.rabbitmq.datacollection;

import java.util.Arrays;
import java.util.List;

public class RabbitMQConstants {
    /** The attributes a discovery filter may name. */
    public static final List<String> DISCOVERY_ATTRIBUTES = Arrays.asList("RabbitMQ_Queue_Name", "RabbitMQ_Exchange_Name", "RabbitMQ_Node_Name");
}
