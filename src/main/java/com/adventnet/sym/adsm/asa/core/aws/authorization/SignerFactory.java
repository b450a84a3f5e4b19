package com.adventnet.sym.adsm.asa.core.aws.authorization;

import com.amazonaws.auth.BasicAWSCredentials;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A factory responsible for creating signers
 */
public class SignerFactory {

    /**
     * At most one signer per key; entries are never removed here.
     */
    private final ConcurrentHashMap<String, AwsSigner> signers = new ConcurrentHashMap<>();

    private static class SingletonHolder {
        /**
         * The holder class is loaded on the first getInstance call, which creates the single
         * instance lazily and thread-safely.
         */
        private static final SignerFactory INSTANCE = new SignerFactory();
    }

    /**
     * Returns an instance of this factory
     * @return an instance of this factory
     */
    public static SignerFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns a signer for the specified credentials. If the same credential is requested twice, the same instance will be returned
     * @param credentials the credentials to use for generating the signer
     * @return a suitable signer
     */
    public AwsSigner getSigner(BasicAWSCredentials credentials) {
        String key = credentials.getAWSAccessKeyId()+credentials.getAWSSecretKey();
        // computeIfAbsent creates the signer once per key even under concurrent calls, so equal
        // credentials get the same instance.
        return signers.computeIfAbsent(key, k -> createSigner(credentials));
    }

    private AwsSigner createSigner(BasicAWSCredentials credentials) {
        return new AwsV4Signer(credentials.getAWSAccessKeyId(), credentials.getAWSSecretKey());
    }
}
