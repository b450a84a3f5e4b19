/*
 * Holds metric name arrays for Linux and Windows memory and disk, plus cloudwatchAgentMetrics,
 * which concatenates the four in order (3+2+2+2 = 9 names). A name added to one of the four arrays
 * has to be added there as well.
 */
package com.calvodex.appmanager.amazon.util;

public class CloudWatchRequestsConstants {

	public static String[] cloudLinuxMemoryMetrics = new String[] {"mem_total","mem_used","swap_used_percent"};
	public static String[] cloudLinuxDiskMetrics  = new String[] {"disk_total","disk_used"};
	public static String[] cloudWindowsMemoryMetrics= new String[] {"Memory Available MBytes","Memory % Committed Bytes In Use"};
	public static String[] cloudWindowsDiskMetrics  = new String[] {"LogicalDisk % Free Space","LogicalDisk Free Megabytes"};
	public static String[] cloudwatchAgentMetrics  = new String[] {"mem_total","mem_used","swap_used_percent","disk_total","disk_used","Memory Available MBytes","Memory % Committed Bytes In Use","LogicalDisk % Free Space","LogicalDisk Free Megabytes"};
	
}
