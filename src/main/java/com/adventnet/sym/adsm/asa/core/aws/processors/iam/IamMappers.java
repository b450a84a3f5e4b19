/*
 * Holds the string keys that the IAM processors in this package use to fetch their mappers from
 * DBMapper.Manager.getMapper; the lookup goes by name, so editing a value changes which mapper a
 * processor gets.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.iam;

public class IamMappers {
  public static final String USER = "AwsIAMUserMapper";
  /**
   * GroupDetailProcessor uses this key; there is no separate group detail key.
   */
  public static final String GROUP = "AwsIAMGroupMapper";
  public static final String POLICY = "AwsIAMPolicyMapper";
  public static final String ATTACHED_USER_POLICY = "AwsIAMAttachedUserPolicyMapper";
  public static final String CREDENTIAL_REPORT = "AwsCredentialReportMapper";
  /**
   * ROLE and ROLE_DETAIL are distinct keys: RoleProcessor uses the first and RoleDetailProcessor
   * the second.
   */
  public static final String ROLE = "AwsIAMRoleMapper";
  public static final String ROLE_DETAIL="AwsIAMRoleDetailMapper";
  public static final String ATTACHED_GROUP_POLICY="AwsIAMAttachedGroupPolicyMapper";
  public static final String ROLE_TAG = "AwsIAMRoleTagsMapper";
  public static final String USER_TAG = "AwsIAMUserTagsMapper";
  public static final String POLICY_VERSION_DETAILS = "AwsIAMPolicyVersionDetailMapper";
  public static final String ATTACHED_ROLE_POLICY = "AwsIAMAttachedRolePolicyMapper";
  /**
   * InlinePolicyDetailProcessor looks up its mapper with this key.
   */
  public static final String INLINE_POLICY_DETAIL = "AwsIAMInlinePolicyDetailMapper";
  public static final String SERVER_CERTIFICATE = "AwsIAMServerCertificateMapper";
  public static final String INLINE_GROUP_POLICY = "AwsIAMInlineGroupPolicyMapper";
  public static final String INLINE_ROLE_POLICY = "AwsIAMInlineRolePolicyMapper";
  public static final String SSH_PUBLIC_KEY = "AwsIAMSSHPublicKeyMapper";
  public static final String VIRTUAL_MFA_DEVICE = "AwsIAMVirtualMFADeviceMapper";
  public static final String ACCOUNT_PASSWORD_POLICY = "AwsIAMAccountPasswordPolicyMapper";
}
