/*
 * Groups string constants for centralised technician handling into three nested holders: request
 * and response keys including operation names and failure-report keys, keys used when syncing role
 * and delegation details, and API status fields with their error codes. The holders contain only
 * static final strings and no behavior. Changing a value changes the key that is written or read
 * wherever the constant is used.
 */
package com.adventnet.sym.adsm.common.server.admin.delegation;

public class CentralisedTechnicianConstants {

	/**
	 * Keys mix casing styles, such as userList, PASSWORD and Domain, and JSON key lookups are
	 * case-sensitive, so each value must be used exactly as written.
	 */
	public static class RequestConstants {
		public static final String USERLIST             = "userList";
		public static final String USERDETAILS          = "userDetails";
		public static final String DOMAIN_NAME          = "domainName";
		public static final String TECHNICIAN_DOMAIN_NAME = "technicianDomainName";
		public static final String ROLES                = "roles";
		public static final String DELEGATIONS          = "delegations";
		public static final String DELEGATIONIDS        = "delegationIDs";
		public static final String ROLEIDS              = "roleIDs";
		/**
		 * The mapping of delegations to roles travels under the short key mapping.
		 */
		public static final String DELEGATION_VS_ROLE_MAPPING   = "mapping";
		public static final String DELEGATION_NAME              = "delegationName";
		public static final String PARAMS               = "params";
		public static final String PASSWORD             = "PASSWORD";
		public static final String EMAIL_ID             = "EMAIL_ID";
		public static final String DESCRIPTION          = "DESCRIPTION";
		public static final String SELECTED_ROLES       = "SELECTED_ROLES";
		public static final String PRODUCT_DELEGATIONS  = "productDelegations";
		public static final String ACTION               = "action";
		public static final String ENABLE               = "enable";
		public static final String LOCALE               = "locale";
		/**
		 * Domain with a capital D is a different key from DOMAIN_NAME, whose value is domainName.
		 */
		public static final String DOMAIN               = "Domain";
		public static final String NAME                 = "name"; //No I18N
		public static final String EMAILID              = "emailId"; //No I18N
		public static final String DELEGATED_ROLE_NAMES = "delegatedRoleNames"; //No I18N
		public static final String USER_NAME            = "userName"; //No I18N
		public static final String SUCCESS              = "success"; //No I18N
		public static final String FAILURE              = "failure"; //No I18N
		/**
		 * OPERATION names the change applied to a user, with the values ADD, UPDATE and DELETE; a
		 * modify is sent as UPDATE.
		 */
		public static final String OPERATION            = "OPERATION"; //No I18N
		public static final String ADD_OPERATION        = "ADD"; //No I18N
		public static final String MODIFY_OPERATION     = "UPDATE"; //No I18N
		public static final String DELETE_OPERATION     = "DELETE"; //No I18N
		/**
		 * Keys for reporting partial failures: the failed users, the failed products, and, under
		 * details, the pairing of failed users with products.
		 */
		public static final String FAILED_USER_DATA     = "failedUserDetails"; //No I18N
		public static final String FAILED_PRODUCTS_LIST = "failedProductList"; //No I18N
		public static final String PRODUCT_ID           = "PRODUCT_ID"; //No I18N
		public static final String PRODUCT_NAME         = "PRODUCT_NAME"; //No I18N
		public static final String FAILED_USER_VS_PRODUCT_DETAILS = "details"; //No I18N
		public static final String STATUS_MSG_DETAILED  = "STATUS_MSG_DETAILED";
		public static final String PRODUCT_AUTHENTICATION = "PRODUCT_AUTHENTICATION";
		public static final String AD_AUTHENTICATION     = "AD_AUTHENTICATION";
		public static final String DOMAIN_ID            = "DOMAIN_ID"; //No I18N
		public static final String AUTH_TYPE            = "AUTH_TYPE"; //No I18N
		public static final String IS_ERROR             = "IS_ERROR"; //No I18N
		public static final String ERROR_MSG            = "ERROR_MSG"; //No I18N
	}

	/**
	 * SyncConstants.NAME is upper-case NAME while RequestConstants.NAME is lower-case name, so the
	 * two constants are not interchangeable.
	 */
	public static class SyncConstants {
		/**
		 * RoleDetails and DelegationDetails are capitalized, unlike the request keys roles and
		 * delegations.
		 */
		public static final String ROLE_DETAILS       = "RoleDetails";
		public static final String DELEGATION_DETAILS = "DelegationDetails";
		public static final String IS_PRODUCT_USER    = "IS_PRODUCT_USER";
		public static final String TECHNICIAN_STATUS  = "TECHNICIAN_STATUS";
		public static final String NAME               = "NAME"; //No I18N
		public static final String DOMAINNAME         = "DOMAINNAME"; //No I18N
	}

	public static class APIStatusConstants {
		/**
		 * The upper-case SUCCESS and FAILURE here differ in value from the lower-case
		 * RequestConstants.SUCCESS and FAILURE, so the two pairs cannot be swapped.
		 */
		public static final String STATUS                            = "STATUS";
		public static final String SUCCESS                           = "SUCCESS";
		public static final String FAILURE                           = "FAILURE";
		/**
		 * ERROR_MESSAGE is written under the key MESSAGE, not under its constant name.
		 */
		public static final String ERROR_MESSAGE                     = "MESSAGE";
		public static final String ERROR                             = "ERROR";
		public static final String ERROR_CODE                        = "ERROR_CODE";
		// Error Codes
		public static final String DUPLICATE_USER                    = "HDT001";
		public static final String USER_NOT_AUTHORISED               = "HDTOO2";
		public static final String UNKNOWN_ERROR                     = "HDT003";
		public static final String UNSUPPORTED_MULTI_ROLE_DELEGATION = "HDT004";
		public static final String DOMAIN_NOT_AVAILABLE              = "HDT005";
		public static final String LICENSE_EXEEDED                   = "HDT006";
		public static final String CUSTOM_ERROR                      = "HDT007";
	}
}
