// Stands in for com.calvodex.eum.rabbitmq.datacollection.RabbitMQAgentDC (outside code): only the members that the callers in src/main/java use.
package com.calvodex.eum.rabbitmq.datacollection;

public class RabbitMQAgentDC {
}
