/*
 * Shared constants for building signed EC2 query requests: the signing name, API version, endpoint
 * template and action names.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.ec2;

public class Ec2Constants {
	/**
	 * Used both as the signing service name and as the service in generated ids and error
	 * messages.
	 */
	public final static String SERVICE_SIGNING_NAME = "ec2";
	public final static String API_VERSION = "2016-11-15";
	public final static String SELF = "self";
	/**
	 * Each buildRequest replaces ${REGION} with the region name to get that region's endpoint.
	 */
	public final static String ENDPOINT = "https://ec2.${REGION}.amazonaws.com";
	/**
	 * Each constant's name() is sent as the Action query parameter, so its spelling must match the
	 * API action exactly.
	 */
	public enum Actions {
		DescribeRegions,
		DescribeSecurityGroups,
		DescribeSecurityGroupRules,
		DescribeInstances,
		DescribeVolumes,
		DescribeSnapshots,
		DescribeNetworkInterfaces,
		DescribeImages,
		DescribeInstanceStatus,
		DescribeAccountAttributes,
		DescribeSnapshotAttribute,
		GetEbsEncryptionByDefault,
		DescribeVpcs,
		DescribeSubnets,
		DescribeAvailabilityZones,
		DescribeAddresses,
		DescribeRouteTables,
		DescribeKeyPairs,
		DescribeLaunchTemplates,
		DescribeInternetGateways,
		DescribeEgressOnlyInternetGateways,
		DescribeManagedPrefixLists,
		GetManagedPrefixListEntries,
		DescribeNatGateways,
		DescribeDhcpOptions,
		DescribeNetworkAcls,
		DescribeVpcPeeringConnections,
		DescribeCustomerGateways,
		DescribeVpnGateways,
		DescribeVpnConnections,
		DescribeVpcEndpointServices,
		DescribeVpcEndpointServicePermissions,
		DescribeVpcEndpoints
	}
}
