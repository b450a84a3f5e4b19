/*
 * Removes archive objects from S3 buckets, downloads them into a local holding folder, and deletes
 * those local copies. deleteS3Files and loadFromS3Bucket each read one
 * AWSStorageArchiveConfigurationHistory row by configuration history id to get the cloud account
 * and bucket. They turn backslashes in the stored path into slashes, cut the path after the bucket
 * name into an object key with convertToS3URI, and build an S3 client from the account's
 * credentials, the proxy settings and the bucket's region. Downloads are written into the
 * getLocation folder under the path's last segment, the same name deleteTempLoadedArchives removes
 * at the end of deleteS3Files whatever the remote result.
 */
package com.adventnet.la.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.SdkClientException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.DeleteObjectRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.calvodex.ads.fw.common.security.SecurityFileUtil;
import com.calvodex.itsf.common.credential.cloudaccounts.aws.AWSCredentialsManager;
import com.calvodex.itsf.common.settings.accountsettings.cloudaccounts.aws.proxy.AWSProxySetup;
import com.calvodex.itsf.common.settings.accountsettings.cloudaccounts.aws.util.AWSAccountsUtil;
import com.calvodex.itsf.common.util.ITSFCommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AwsDistributedUtil {

	private static final Logger LOGGER = Logger.getLogger(AwsDistributedUtil.class.getName());
	/**
	 * Read once when the class loads and used by loadFromS3Bucket as both the request and the
	 * socket timeout, in milliseconds; a missing or non-numeric setting makes Integer.parseInt
	 * throw, so the class fails to initialise and none of its methods can be used.
	 */
	private static int customTimeout = Integer.parseInt((String) ITSFCommonUtil.getConfValueFromConfTable("SystemConfigurations","ARCHIVE_AWS_ZIP_UPLOAD_TIMEOUT"));


	/**
	 * This Method will convert the given file path to file S3 URI
	 * 
	 * @param fileName - File path 
	 * @param bucketName
	 * @return S3 URI for the given input file
	 */
	public static String convertToS3URI(String fileName, String bucketName) {
		// The bucket name goes into the pattern unescaped, so a dot in it matches any character.
		// Example: "root/mybucket/dir/a.zip" with bucket "mybucket" gives group 2 "dir/a.zip"; a
		// path without "mybucket/" is returned unchanged.
		String regex = "(" + bucketName + ")\\/(.+)";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(fileName);
		return matcher.find() ? matcher.group(2) : fileName;
	}

	/**
	 * This method will delete the given s3 file
	 * 
	 * @param s3FilePath the value of the s3FilePath
	 * @param sysArchivedRow
	 * @return flag which says whether the file got deleted successfully or not.
	 */
	public static boolean deleteS3Files(String s3FilePath, Row sysArchivedRow) {
		// Set to true only after deleteObject returns; it decides both the return value and the
		// failure log in the finally block.
		boolean isDeleted = false;
		Long configHistoryId = null;
		String key = null;

		try {
			configHistoryId = (Long) sysArchivedRow.get("CONFIG_HISTORY_ID");
			SelectQuery query = new SelectQueryImpl(new Table("AWSStorageArchiveConfigurationHistory"));
			query.addSelectColumn(Column.getColumn("AWSStorageArchiveConfigurationHistory", "*"));
			Criteria criteria = new Criteria(Column.getColumn("AWSStorageArchiveConfigurationHistory", "ID"), configHistoryId, 0);
			query.setCriteria(criteria);
			DataObject dataObject = DataAccess.get(query);
			// With no configuration row nothing is sent to S3 and the method returns false, though
			// the local copy is still removed below.
			if(!dataObject.isEmpty()) {
				Row row = dataObject.getFirstRow("AWSStorageArchiveConfigurationHistory");
				String cloudAccountId = row.get("CLOUD_ACCOUNT_ID").toString();
				String bucketName = (String) row.get("BUCKET_NAME");

				// Keys use forward slashes, so "mybucket\dir\a.zip" becomes "mybucket/dir/a.zip"
				// and then key "dir/a.zip"; the rewritten path is also what gets logged and passed
				// to deleteTempLoadedArchives.
				s3FilePath = s3FilePath.replaceAll("\\\\", "/");

				key = convertToS3URI(s3FilePath, bucketName);


				AWSCredentialsManager awsCredentialsManager = new AWSCredentialsManager(cloudAccountId);
				AWSCredentials awsCredentials = awsCredentialsManager.getAWSCredentials();

				ClientConfiguration clientConfiguration = null;

				clientConfiguration = new AWSProxySetup().awsProxySettings();

				// The bucket's region is looked up first with the same credentials and proxy
				// settings, because the client builder must be given the region the bucket lives
				// in.
				String region = AWSAccountsUtil.getBucketLocation(bucketName, awsCredentialsManager.isGovCloud(), awsCredentialsManager.isChinaCloud(), awsCredentials, clientConfiguration);

				AmazonS3ClientBuilder awsS3clientBuilder = AmazonS3ClientBuilder.standard().withRegion(region).withCredentials(new AWSStaticCredentialsProvider(awsCredentials));

				if(clientConfiguration != null) {
					awsS3clientBuilder.withClientConfiguration(clientConfiguration);
				}

				AmazonS3 s3Client = awsS3clientBuilder.build();
				// The inner finally shuts the client down even when the existence check or the
				// delete throws; the exception then reaches the outer catches.
				try {

				// S3 reports success when deleting an absent key, so existence is checked first to
				// make a missing key end as false with a warning.
				if(s3Client.doesObjectExist(bucketName, key)) {
					s3Client.deleteObject(new DeleteObjectRequest(bucketName, key));
					isDeleted = true;
					LOGGER.info("Archive Deleted Successfully : " + s3FilePath);
				} else {
					LOGGER.log(Level.WARNING, "{0} Key doesn't exist", key);
				}
				} finally {
					s3Client.shutdown();
				}

			}
		}catch (AmazonServiceException e) {
			// An invalid access key gets an extra log line; every service error is then logged and
			// the method returns false.
			if(e.getErrorCode().equals("InvalidAccessKeyId")) {
				LOGGER.log(Level.SEVERE, "The Access Key you provided doesn't have sufficient permissions");
			}
			LOGGER.log(Level.SEVERE, "AmazonServiceException: {0}", e);

		} catch (SdkClientException e) {
			LOGGER.log(Level.SEVERE, "SdkClientException : {0}", e);
		}catch (DataAccessException dataAccessException) {
			LOGGER.log(Level.SEVERE, "Exception in deleting the file : {0}", dataAccessException);
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in deleting file : {0}", e);
		} finally {
			// Runs for each unsuccessful outcome, including a missing configuration row.
			if(!isDeleted) {
				LOGGER.severe("Archive File not Deleted for : "+s3FilePath);
			}
		}
		AwsDistributedUtil.deleteTempLoadedArchives(s3FilePath);
		return isDeleted;
	}


	/**
	 * This method will return the location of the Folder where all the s3 files will be stored.
	 * @return the location of the Folder.
	 */
	public static String getLocation(){
		// Builds server.dir/archive/tempLoadFiles/loadS3Archives; if the server.dir property is
		// unset, string concatenation puts "null" as the first segment, which resolves relative to
		// the working directory.
		String location = null;
		try{
			boolean ioException = false;
			location = System.getProperty("server.dir")+File.separator+"archive"+File.separator+"tempLoadFiles"+File.separator+"loadS3Archives";
			File file = new File(location);
			location = file.getAbsolutePath();
			if (!file.exists()){
				LOGGER.log(Level.INFO,"Making archive directory: {0}", location);
				// Failure to create the folder is only logged; the path is still returned, so a
				// later write into it fails there instead.
				if (!file.mkdirs()){
					LOGGER.log(Level.INFO,"Can't create archive directory: {0}", location);
					ioException=true;
				}
			}
		}
		catch(Exception exception){
			LOGGER.log(Level.SEVERE,"Exception in getting file location : {0}", exception);
		}
		return location;
	}


	/**
	 * This method will download the files from s3.
	 * @param s3FilePath where the file is located in s3.
	 * @param configHistoryId 
	 * @return flag which says whether the file got downloaded successfully or not.
	 */
	public static boolean loadFromS3Bucket(Long configHistoryId, String s3FilePath) {

		// The outer catch also receives an IOException thrown while closing the output stream in
		// the inner finally, and that replaces any earlier return with false.
		try {
			SelectQuery query = new SelectQueryImpl(new Table("AWSStorageArchiveConfigurationHistory"));
			query.addSelectColumn(Column.getColumn("AWSStorageArchiveConfigurationHistory", "*"));
			Criteria criteria = new Criteria(Column.getColumn("AWSStorageArchiveConfigurationHistory", "ID"), configHistoryId, 0);
			query.setCriteria(criteria);
			DataObject dataObject = DataAccess.get(query);

			String cloudAccountId = null;
			String bucketName = null;
			String key;
			String destination = null;
			if(dataObject.isEmpty()) {
				return false;
			}
			Row row = dataObject.getFirstRow("AWSStorageArchiveConfigurationHistory");
			cloudAccountId = row.get("CLOUD_ACCOUNT_ID").toString();
			bucketName = (String) row.get("BUCKET_NAME");


			s3FilePath = s3FilePath.replaceAll("\\\\", "/");

			// The last path segment names the local file: "mybucket/dir/a.zip" gives "a.zip"; with
			// no slash, lastIndexOf returns -1 and the whole path is kept.
			String rawFileName = s3FilePath.substring(s3FilePath.lastIndexOf("/") + 1);

			key = convertToS3URI(s3FilePath, bucketName);

			AmazonS3 s3Client = null;
			FileOutputStream fileOut = null;
			S3Object fullObject = null, objectPortion = null, headerOverrideObject = null;
			
			try {
				AWSCredentialsManager awsCredentialsManager = new AWSCredentialsManager(cloudAccountId);
				AWSCredentials awsCredentials = awsCredentialsManager.getAWSCredentials();
				ClientConfiguration clientConfiguration = null;
				// Downloads get the configured timeout as both request and socket timeout on top
				// of the proxy settings; deleteS3Files uses the proxy settings alone.
				clientConfiguration = new AWSProxySetup().awsProxySettings().withRequestTimeout(customTimeout).withSocketTimeout(customTimeout);			
				

				String region = AWSAccountsUtil.getBucketLocation(bucketName, awsCredentialsManager.isGovCloud(), awsCredentialsManager.isChinaCloud(), awsCredentials, clientConfiguration);

				AmazonS3ClientBuilder awsS3clientBuilder = AmazonS3ClientBuilder.standard().withRegion(region).withCredentials(new AWSStaticCredentialsProvider(awsCredentials));	

				if(clientConfiguration != null) {
					awsS3clientBuilder.withClientConfiguration(clientConfiguration);
				}

				s3Client = awsS3clientBuilder.build();

				LOGGER.log(Level.INFO, "Downloading from S3 started for the file {0} ", s3FilePath);

				fullObject = s3Client.getObject(new GetObjectRequest(bucketName, key));

				// Content is copied in 8192-byte chunks until read returns -1, so the object is
				// never held in memory whole.
				byte[] buffer = new byte[8192];
				int bytesRead = -1;
				// Objects whose paths share a last segment map to the same local file, and
				// FileOutputStream truncates any file already there.
				destination = getLocation()+ File.separator +rawFileName;
				fileOut = new FileOutputStream(destination);
				while ((bytesRead = fullObject.getObjectContent().read(buffer)) != -1) {
					fileOut.write(buffer, 0, bytesRead);
				}

				fullObject.getObjectContent().close();

				LOGGER.log(Level.INFO, "Downloading from S3 successfully completed for the file {0} ", s3FilePath);

				return true;		

			} catch (AmazonServiceException e) {

				String errorCode = e.getErrorCode();
				// A key absent from the bucket comes back from getObject with code NoSuchKey; it
				// is logged at INFO rather than SEVERE and yields false.
				if(errorCode.equals("NoSuchKey")){
					LOGGER.log(Level.INFO, "{0} file doesn't exist in your bucket", rawFileName);
					return false;
				}
				if(errorCode.equals("InvalidAccessKeyId")) {
					LOGGER.log(Level.SEVERE, "The Access Key you provided doesn't have sufficient permissions");
				}
				LOGGER.log(Level.SEVERE, "AmazonServiceException: {0}", e);
				return false;

			}catch(Exception e) {
				LOGGER.log(Level.SEVERE, "Exception in loading S3 files :{0} ", e);
				return false;
			}
			finally {
				if (s3Client != null) {
					s3Client.shutdown();
				}
				if (fileOut != null) {
					fileOut.close();
				}
				if (fullObject != null) {
					fullObject.close();
				}
				if (objectPortion != null) {
					objectPortion.close();
				}
				if (headerOverrideObject != null) {
					headerOverrideObject.close();
				}
			}
		}catch(Exception exception) {
			LOGGER.log(Level.SEVERE, "Exception in loading S3 files :{0} ", exception);
		}
		return false;
	}

	/**
	 * This code will delete the local loaded S3 archive from the server
	 * @param fileName
	 */
	public static void deleteTempLoadedArchives(String fileName) {
		// Applies the same slash conversion and last-segment rule as loadFromS3Bucket, so
		// "mybucket\dir\a.zip" maps to the a.zip file that a download of that path wrote into the
		// getLocation folder.
		fileName = fileName.replaceAll("\\\\", "/");
		fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
		String tempLoadedLocation = AwsDistributedUtil.getLocation()+ File.separator +fileName;
		File file = new File(tempLoadedLocation);
		try {
			// An absent file is only logged, so calling this for a path that was never downloaded
			// just returns.
			if(file.exists()) {
				SecurityFileUtil.deleteFile(file);
				LOGGER.log(Level.INFO, "Temploaded archive : {0} deleted successfully ", tempLoadedLocation);
			} else {
				LOGGER.log(Level.INFO, "Temploaded archive : {0} doesn't exist ", tempLoadedLocation);
			}
		} catch (Exception e) {
			// Delete failures are logged with the path and swallowed; callers get no signal.
			LOGGER.log(Level.SEVERE, "Exception in deleting temploaded archive : {0}", tempLoadedLocation);
		}
	}

}
