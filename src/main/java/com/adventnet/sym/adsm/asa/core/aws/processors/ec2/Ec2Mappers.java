/*
 * Lists the mapper names used by the EC2 and EBS processors; each processor looks up one or two of
 * them through DBMapper.Manager.getMapper when its class loads. Changing a value changes which
 * mapper those processors resolve. SnapshotProcessor and VolumeProcessor in the ebs package also
 * read their names from here.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.ec2;

public class Ec2Mappers {
    public static final String REGION = "AwsEC2RegionMapper";
    public static final String SECURITY_GROUP = "AwsSecurityGroupMapper";
    public static final String SECURITY_GROUP_RULE = "AwsSecurityGroupRuleMapper";
    /**
     * VolumeProcessor resolves this for each entry in attachmentSet.item, separately from VOLUME,
     * which it uses for the volume itself.
     */
    public static final String VOLUME_ATTACHMENT = "AwsEBSVolumeAttachMapper";
    public static final String VOLUME = "AwsEBSVolumeMapper";
    /**
     * Read by the ebs package's SnapshotProcessor, not by any class in this package.
     */
    public static final String EBS_SNAPSHOT = "AwsEBSSnapshotMapper";
    public static final String NIC_IP_SET = "AwsNetworkInterfaceIpSetMapper";
    public static final String NIC = "AwsNetworkInterfaceMapper";
    public static final String IMAGE = "AwsEC2ImageMapper";
    /**
     * InstanceStatusProcessor resolves this name, so instance-status records go to the
     * instance-event mapper.
     */
    public static final String INSTANCE_EVENT = "AwsEC2InstanceEventMapper";
    public static final String INSTANCE = "AwsEC2InstanceMapper";
    public static final String ACCOUNT_ATTRIBUTE = "AwsAccountAttributeMapper";
    public static final String VPC = "AwsVpcMapper";
    public static final String SUBNET = "AwsVpcSubnetMapper";
    /**
     * Resolved by AvailabilityZoneProcessor.
     */
    public static final String AZ = "AwsAvailabilityZoneMapper";
    public static final String EIP = "AwsElasticIpMapper";
    public static final String ROUTE_TABLE = "AwsVpcRouteTableMapper";
    public static final String ROUTE_TABLE_ROUTE = "AwsVpcRouteTableRouteMapper";
    public static final String KEY_PAIR = "AwsEC2KeyPairMapper";
    public static final String LAUNCH_TEMPLATE = "AwsEC2LaunchTemplateMapper";
    public static final String IGW = "AwsVpcInternetGatewayMapper";
    public static final String EIGW = "AwsVpcEgressInternetGatewayMapper";
    public static final String PREFIX_LIST = "AwsVpcPrefixListMapper";
    public static final String NAT = "AwsVpcNATGatewayMapper";
    public static final String NAT_ADDR = "AwsVpcNATGatewayAddressMapper";
    public static final String DHCP = "AwsVpcDhcpOptionMapper";
    public static final String DHCP_CONFIG = "AwsVpcDhcpOptionConfigurationMapper";
    public static final String NACL = "AwsVpcNACLMapper";
    public static final String NACL_RULE = "AwsVpcNACLRuleMapper";
    public static final String PCX = "AwsVpcPeeringConnectionMapper";
    public static final String VPN_CGW = "AwsVpcVpnCustomerGatewayMapper";
    public static final String VPN_GW = "AwsVpcVpnGatewayMapper";
    public static final String VPN_CONNECTION = "AwsVpcVpnConnectionMapper";
    public static final String ENDPOINT_SERVICE = "AwsVpcEndpointServiceMapper";
    public static final String ENDPOINT_SERVICE_PERMISSION = "AwsVpcEndpointServicePermissionsMapper";
    public static final String ENDPOINT = "AwsVpcEndpointMapper";
    public static final String ENDPOINT_POLICY_STATEMENT = "AwsVpcEndpointPolicyStatementMapper";
}
