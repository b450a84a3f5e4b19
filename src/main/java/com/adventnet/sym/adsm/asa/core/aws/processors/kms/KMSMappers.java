/*
 * Holds the mapper names that the KMS processors pass to DBMapper.Manager.getMapper, so changing a
 * value changes which mapper that processor receives.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.kms;

public class KMSMappers {

	public static final String KEY = "AwsKMSKeyMapper";
	public static final String KEY_GRANT = "AwsKMSGrantMapper";
	public static final String ALIASES = "AwsKmsAliasesMapper";
	public static final String KEY_POLICY = "AwsKMSKeyPolicyMapper";
}
