package com.adventnet.appmanager.server.startup;

import com.adventnet.appmanager.util.StartUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * class to provide some utility methods for keyStore
 */
class KeyStoreExpiryUtil {
	/**
	 * loads the keystore from the given    file.
	 * @param srcKeyStore          srcKeyStore.
	 * @param password             password.
     * @param keyStoreType         keyStoreType.
	 * @return                     loaded keyStore.
	 */
	public static KeyStore loadKeyStore(File srcKeyStore , String password , String keyStoreType){
		KeyStore keyStore = null;
		try{
			keyStore = KeyStore.getInstance(keyStoreType);
			// A missing file is not an error: load(null, null) gives an empty, initialized
			// keystore, which must happen before entries can be added or the keystore stored.
			if(!srcKeyStore.exists()){
				keyStore.load(null, null);
			}
			else{
				try (FileInputStream fileInputStream = new FileInputStream(srcKeyStore)) {
					keyStore.load(fileInputStream, password.toCharArray());
				}
			}
		} catch (KeyStoreException | IOException | CertificateException | NoSuchAlgorithmException e) {
			StartUtil.printErrStr("[keyStoreExpiryHandler][loadKeyStore] Exception in loading keystore from the file " +srcKeyStore.getName()+" .\n ErrorMessage :"+e.getMessage());
			e.printStackTrace();
		}
		return keyStore;
	}
	/**
	 * creates a destination keystore file (if its not already there).
	 * @param destKeyStore         destination keyStore file.
	 * @param password             password.
	 * @param keyStoreType         keyStoreType.
	 * @return                     always true.
	 */
	public static boolean createDestFile(File destKeyStore , String password , String keyStoreType){
		// An existing file is left untouched. The method returns true whether or not the create
		// succeeded.
		if(!destKeyStore.exists()){
			if(!destKeyStore.getParentFile().exists()){
				destKeyStore.getParentFile().mkdirs();
			}
			try {
				KeyStore ks = KeyStore.getInstance(keyStoreType);
				// Loading from a null stream initializes an empty keystore so that store() can
				// write it out under the given password.
				ks.load( null ,password.toCharArray() );
				try (FileOutputStream fos = new FileOutputStream(destKeyStore)) {
					ks.store(fos, password.toCharArray());
				} catch (IOException e) {
					StartUtil.printErrStr("[keyStoreExpiryHandler][createDestFile] Failed to write content in a file "+destKeyStore.getName()+".\n ErrorMessage:"+e.getMessage());
					e.printStackTrace();
				}
			} catch (Exception e) {
				StartUtil.printErrStr("[keyStoreExpiryHandler][createDestFile] Exception creating destination keystore file "+destKeyStore.getName()+".\n ErrorMessage:"+e.getMessage());
				e.printStackTrace();
			}
		}
		return true;
	}
	/**
	 * used to overwrite the populated keyStore into the passed keyStore file.
	 * @param srcKeyStore          keyStore instance which is already populated.
	 * @param keyStoreFile         keyStoreFile.
	 * @param password             password.
	 */
	public static void overwriteKeyStoreFile(KeyStore srcKeyStore , File keyStoreFile , String password ){
		try {
			// The keystore is stored in memory first and the file is written only after that,
			// so the old content is kept if store() fails.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			srcKeyStore.store(out, password.toCharArray());
			Files.write(keyStoreFile.toPath(), out.toByteArray());
		} catch (Exception e) {
			StartUtil.printErrStr("[KeyStoreExpiryHandler][overwriteKeyStoreFile] Exception in overwriting the keyStore file "+keyStoreFile.getName()+".\nErrorMessage :"+e.getMessage());
			e.printStackTrace();
		}
	}
}
