/*
 * Holds the IAM signing name, API version and global endpoint shared by the IAM discoverers, plus
 * the Actions enum.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.iam;

public class IamConstants {
    // API Constant
    protected static final String SERVICE_SIGNING_NAME = "iam";
    protected static final String API_VERSION = "2010-05-08";
    protected static final String ENDPOINT = "https://iam.amazonaws.com";

    /**
     * Callers send name() as the Action query value, so each constant must match an IAM API action
     * exactly, and renaming one changes the request.
     */
    public enum Actions {
        ListUsers,
        ListAttachedUserPolicies,
        ListUserPolicies,
        ListGroups,
        ListAttachedGroupPolicies,
        ListGroupPolicies,
        GetGroup,
        ListRoles,
        ListRolePolicies,
        ListAttachedRolePolicies,
        GetRole,
        ListPolicies,
        GetPolicyVersion,
        GetCredentialReport,
        GenerateCredentialReport,
        ListServerCertificates,
        ListUserTags,
        ListRoleTags,
        ListSSHPublicKeys,
        ListVirtualMFADevices,
        GetAccountPasswordPolicy,
        GetUserPolicy,
        GetGroupPolicy,
        GetRolePolicy
    }
}
