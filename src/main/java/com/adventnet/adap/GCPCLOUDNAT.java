/*
 * Names the GcpCloudNat table and its twenty-two columns as string constants, each followed by an
 * int position numbered 1 through 22 in declaration order. No instance can be made, and the
 * constants are compile-time values copied into callers when those callers are compiled.
 */
package com.adventnet.adap;

public final class GCPCLOUDNAT
{
	private GCPCLOUDNAT()
	{
	}
	public static final String TABLE = "GcpCloudNat";
	public static final String UNIQUE_ID = "UNIQUE_ID";
	public static final int UNIQUE_ID_IDX = 1;
	public static final String RESOURCE_NAME = "RESOURCE_NAME";
	public static final int RESOURCE_NAME_IDX = 2;
	public static final String REGION_NAME = "REGION_NAME";
	public static final int REGION_NAME_IDX = 3;
	public static final String PROJECT_ID = "PROJECT_ID";
	public static final int PROJECT_ID_IDX = 4;
	public static final String END_POINT_TYPES = "END_POINT_TYPES";
	public static final int END_POINT_TYPES_IDX = 5;
	public static final String SOURCE_SUBNETWORK_IP_RANGES_TO_NAT = "SOURCE_SUBNETWORK_IP_RANGES_TO_NAT";
	public static final int SOURCE_SUBNETWORK_IP_RANGES_TO_NAT_IDX = 6;
	public static final String SUBNETWORKS = "SUBNETWORKS";
	public static final int SUBNETWORKS_IDX = 7;
	public static final String NAT_IPS = "NAT_IPS";
	public static final int NAT_IPS_IDX = 8;
	public static final String DRAIN_NAT_IPS = "DRAIN_NAT_IPS";
	public static final int DRAIN_NAT_IPS_IDX = 9;
	public static final String NAT_IP_ALLOCATE_OPTION = "NAT_IP_ALLOCATE_OPTION";
	public static final int NAT_IP_ALLOCATE_OPTION_IDX = 10;
	/**
	 * MIN_PORTS_PER_VM and MAX_PORTS_PER_VM sit next to each other at 11 and 12; only their names
	 * are defined here, and nothing in this class checks the values stored under them.
	 */
	public static final String MIN_PORTS_PER_VM = "MIN_PORTS_PER_VM";
	public static final int MIN_PORTS_PER_VM_IDX = 11;
	public static final String MAX_PORTS_PER_VM = "MAX_PORTS_PER_VM";
	public static final int MAX_PORTS_PER_VM_IDX = 12;
	public static final String ENABLE_DYNAMIC_PORT_ALLOCATION = "ENABLE_DYNAMIC_PORT_ALLOCATION";
	public static final int ENABLE_DYNAMIC_PORT_ALLOCATION_IDX = 13;
	/**
	 * The five timeout columns form one block running from 14 to 18.
	 */
	public static final String UDP_IDLE_TIMEOUTSEC = "UDP_IDLE_TIMEOUTSEC";
	public static final int UDP_IDLE_TIMEOUTSEC_IDX = 14;
	public static final String ICMP_IDLE_TIMEOUTSEC = "ICMP_IDLE_TIMEOUTSEC";
	public static final int ICMP_IDLE_TIMEOUTSEC_IDX = 15;
	public static final String TCP_ESTABLISHED_IDLE_TIMEOUTSEC = "TCP_ESTABLISHED_IDLE_TIMEOUTSEC";
	public static final int TCP_ESTABLISHED_IDLE_TIMEOUTSEC_IDX = 16;
	public static final String TCP_TRANSITORY_IDLE_TIMEOUTSEC = "TCP_TRANSITORY_IDLE_TIMEOUTSEC";
	public static final int TCP_TRANSITORY_IDLE_TIMEOUTSEC_IDX = 17;
	public static final String TCP_TIME_WAIT_TIMEOUTSEC = "TCP_TIME_WAIT_TIMEOUTSEC";
	public static final int TCP_TIME_WAIT_TIMEOUTSEC_IDX = 18;
	public static final String LOG_CONFIG_ENABLE = "LOG_CONFIG_ENABLE";
	public static final int LOG_CONFIG_ENABLE_IDX = 19;
	/**
	 * Each column string here is spelled exactly as its constant's name; for example
	 * LOG_CONFIG_FILTER holds "LOG_CONFIG_FILTER" at position 20.
	 */
	public static final String LOG_CONFIG_FILTER = "LOG_CONFIG_FILTER";
	public static final int LOG_CONFIG_FILTER_IDX = 20;
	public static final String RULES = "RULES";
	public static final int RULES_IDX = 21;
	/**
	 * ENABLE_ENDPOINT_INDEPENDENT_MAPPING comes last at 22, after RULES at 21, so it is not next
	 * to the other ENABLE_ column at 13.
	 */
	public static final String ENABLE_ENDPOINT_INDEPENDENT_MAPPING = "ENABLE_ENDPOINT_INDEPENDENT_MAPPING";
	public static final int ENABLE_ENDPOINT_INDEPENDENT_MAPPING_IDX = 22;
}
